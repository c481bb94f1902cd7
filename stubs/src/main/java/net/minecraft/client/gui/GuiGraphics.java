// Stand-in for Minecraft 1.20.1's GuiGraphics: draws GUI fills, text and item icons into a
// java.awt BufferedImage (headless) and keeps a log of the text drawn.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    private final Graphics2D g;
    /** Host-only: every string drawn, in order. */
    public final List<String> drawnText = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.g = image.createGraphics();
        g.setFont(AWT_FONT);
    }

    /** fill; the corners may come in any order, colour is ARGB. */
    public void m_280509_(int x0, int y0, int x1, int y1, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** drawString(Font, Component, ...); returns the x after the text. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString(Font, String, ...); returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        // As in Minecraft, a colour with no alpha bits is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) {
            text(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000));
        }
        text(text, x, y, argb);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawCenteredString(Font, Component, ...), with shadow. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** drawCenteredString(Font, String, ...), with shadow. */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** renderItem: a 16x16 square coloured from the item id's hash. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        int rgb = stack.m_41720_().getId().toString().hashCode() & 0xFFFFFF;
        m_280509_(x, y, x + 16, y + 16, 0xFF000000 | rgb);
        g.setColor(Color.BLACK);
        g.drawRect(x, y, 15, 15);
    }

    private void text(String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        // Glyph tops sit at y; the baseline is 8 pixels down as in Minecraft's 9-pixel line.
        g.drawString(text, x, y + 8);
    }
}

// Stand-in for Minecraft 1.20.1's EditBox: a one-line text field with a filter and a maximum
// length; typing appends at the end and Backspace deletes the last character.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: ignored when the filter rejects it; cut to the maximum length. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** getValue. */
    public String m_94155_() {
        return value;
    }

    /** setFilter. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setMaxLength. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    /** setTextColor. */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** Appends text when the result fits the maximum length and passes the filter. */
    public void insertText(String text) {
        String next = value + text;
        if (next.length() <= maxLength && filter.test(next)) value = next;
    }

    private boolean canConsumeInput() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }

    /** keyPressed: Backspace (259) deletes the last character; other keys are not handled. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != 259) return false;
        if (!value.isEmpty()) {
            String next = value.substring(0, value.length() - 1);
            if (filter.test(next)) value = next;
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = m_252754_(), y0 = m_252907_();
        graphics.m_280509_(x0, y0, x0 + width, y0 + height, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x0 + 1, y0 + 1, x0 + width - 1, y0 + height - 1, 0xFF000000);
        String shown = m_93696_() ? value + "_" : value;
        graphics.m_280056_(font, shown, x0 + 4, y0 + (height - 8) / 2, f_93623_ ? textColor : 0x707070, true);
    }
}

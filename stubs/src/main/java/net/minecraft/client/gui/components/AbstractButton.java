// Stand-in for Minecraft 1.20.1's AbstractButton: a widget pressed by a click.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** A plain grey button with a border and its centered message. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = m_252754_(), y0 = m_252907_(), x1 = x0 + width, y1 = y0 + height;
        int bg = !f_93623_ ? 0xFF3A3A3A : m_198029_() ? 0xFF7080A8 : 0xFF6F6F6F;
        graphics.m_280509_(x0, y0, x1, y1, 0xFF000000);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, bg);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x0 + width / 2, y0 + (height - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}

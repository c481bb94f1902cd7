// Stand-in for Minecraft 1.20.1's AbstractWidget: a rectangle on a screen with a message,
// active/visible flags, focus and a tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    /** active. */
    public boolean f_93623_ = true;
    /** visible. */
    public boolean f_93624_ = true;
    protected int width;
    protected int height;
    protected boolean isHovered;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: draws the widget when visible. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        // Minecraft's render also shows the tooltip after a hover delay; in this stub the tooltip
        // is only stored and never drawn.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget. */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** mouseClicked: a left click inside an active, visible widget is taken. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Minecraft plays the button click sound before onClick; this stub plays no sound.
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** setMessage. */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** getMessage. */
    public Component m_6035_() {
        return message;
    }

    /** setTooltip. */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    /** setY. */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** getX. */
    public int m_252754_() {
        return x;
    }

    /** getY. */
    public int m_252907_() {
        return y;
    }

    /** getWidth. */
    public int m_5711_() {
        return width;
    }

    /** getHeight. */
    public int m_93694_() {
        return height;
    }

    /** isActive: active and visible. */
    public boolean m_142518_() {
        return f_93623_ && f_93624_;
    }

    /** isHoveredOrFocused. */
    public boolean m_198029_() {
        return isHovered || focused;
    }

    /** isFocused. */
    public boolean m_93696_() {
        return focused;
    }

    /** setFocused. */
    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }
}

// Stand-in for Minecraft 1.20.1's Screen: a full-window GUI that keeps its widgets, draws them
// and hands clicks, scrolls and keys to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** title. */
    protected final Component f_96539_;
    /** width. */
    public int f_96543_;
    /** height. */
    public int f_96544_;
    /** font. */
    protected Font f_96547_;
    protected Minecraft minecraft;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.setScreen: sets the size, drops the old widgets and runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        setFocused(null);
        m_7856_();
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
    }

    /** addRenderableWidget. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** removeWidget. */
    protected void m_169411_(GuiEventListener widget) {
        children.remove(widget);
        if (widget instanceof Renderable r) renderables.remove(r);
        if (focused == widget) setFocused(null);
    }

    /** Host-only view of the widgets, in the order added. */
    public List<GuiEventListener> children() {
        return List.copyOf(children);
    }

    /** Moves focus, telling the old and the new element. */
    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        GuiEventListener old = focused;
        focused = listener;
        if (old != null) old.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
    }

    /** isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }

    /** onClose: leaves the screen. */
    public void m_7379_() {
        minecraft.m_91152_(null);
    }

    /** render: draws the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground: darkens the whole screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** mouseClicked: the first widget that takes the click gets focus; a click on nothing clears it. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                // The click may have closed this screen or removed the widget.
                if (children.contains(child)) setFocused(child);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    /** mouseScrolled: goes to the widget under the mouse. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    /** keyPressed: Escape (256) closes, other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }
}

// Stand-in for Minecraft 1.20.1's GuiEventListener: an element that takes mouse, key and focus events.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked. */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled (1.20.1 three-argument form). */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed. */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char c, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /** setFocused: ignored by elements that do not show focus. */
    default void m_93692_(boolean focused) {
    }
}

// Stand-in for Minecraft 1.20.1's Font: a plain monospaced font, 6 pixels per character.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    /** width(String). */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}

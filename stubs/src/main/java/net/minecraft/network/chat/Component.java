// Stand-in for Minecraft 1.20.1's Component: chat/GUI text, literal or translated through standin.Lang.
package net.minecraft.network.chat;

public interface Component {
    // The text, with translation keys resolved (declared by brigadier's Message in MC).
    String getString();

    static MutableComponent m_237115_(String key) { return translatable(key); } // translatable

    static MutableComponent m_237110_(String key, Object... args) { return translatable(key, args); } // translatable with args

    static MutableComponent m_237113_(String text) { return literal(text); } // literal

    static MutableComponent m_237119_() { return empty(); } // empty

    // Plain names for the host.
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}

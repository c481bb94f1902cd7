// Stand-in for Forge's KeyConflictContext: IN_GAME keys act with no screen open, GUI keys with one open.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME;

    @Override
    public boolean isActive() {
        if (this == UNIVERSAL) return true;
        boolean screenOpen = Minecraft.m_91087_().f_91080_ != null;
        return this == GUI ? screenOpen : !screenOpen;
    }
}

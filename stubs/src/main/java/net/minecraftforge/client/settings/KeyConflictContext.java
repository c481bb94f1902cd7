// Stand-in for Forge's KeyConflictContext: IN_GAME keys act with no screen open (the one context the mod names).
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    IN_GAME
}

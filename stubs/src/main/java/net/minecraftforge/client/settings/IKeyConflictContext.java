// Stand-in for Forge's IKeyConflictContext: when a key mapping is active (nothing asks here).
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
}

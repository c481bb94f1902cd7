// Stand-in for Minecraft 1.20.1's InteractionResult: the outcome of using something (only PASS is given here).
package net.minecraft.world;

public enum InteractionResult {
    PASS
}

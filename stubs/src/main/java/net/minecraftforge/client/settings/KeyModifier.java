// Stand-in for Forge's KeyModifier: the modifier key a key mapping needs held (the mod names SHIFT).
package net.minecraftforge.client.settings;

public enum KeyModifier {
    SHIFT
}

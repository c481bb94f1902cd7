// Stand-in for Minecraft 1.20.1's InteractionResultHolder: an InteractionResult plus a value (usually the used stack).
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult result, T object) {
    // pass
    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }
}

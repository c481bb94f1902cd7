// Stand-in for Forge's PacketDistributor: who a server-to-client message goes to (PLAYER: one player).
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(input.get());
    }

    // Host-only field: the target it was given (a ServerPlayer for PLAYER, the one distributor).
    public static class PacketTarget {
        public final Object target;

        PacketTarget(Object target) {
            this.target = target;
        }
    }
}

// Stand-in for Forge's ServerLifecycleHooks: the server that is currently running (set by MinecraftServer).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Host-only: MinecraftServer sets itself when it starts and null when it stops.
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}

// Stand-in for Minecraft 1.20.1's ServerPlayer: the server's copy of a player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; } // serverLevel

    public MinecraftServer m_20194_() { return server; } // getServer
}

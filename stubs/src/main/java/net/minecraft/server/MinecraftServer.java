// Stand-in for Minecraft 1.20.1's MinecraftServer: an overworld and a nether, a player list, a tick loop and saving.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;

    // Saved data goes to <worldDir>/data and <worldDir>/DIM-1/data, player data to <worldDir>/playerdata, as in MC.
    public MinecraftServer(Path worldDir) {
        playerList = new PlayerList(worldDir.resolve("playerdata"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1").resolve("data")));
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); } // overworld

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); } // getLevel, null when absent

    public PlayerList m_6846_() { return playerList; } // getPlayerList

    // One tick: ServerTickEvent START, game time, ServerTickEvent END.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : levels.values()) level.tickTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().save();
    }

    // Logs every player out, saves, and stops being the current server.
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) playerList.remove(player);
        saveAll();
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }
}

// Part of the stand-in host: starts the game in one JVM as single player does. Loads the mods once per JVM,
// then per start() fills the configs from <gameDir>/config, creates the client (Minecraft) and an integrated
// MinecraftServer on <gameDir>/world.
package standin;

import com.mojang.authlib.GameProfile;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Host {
    public static final String MOD_ID = "buildinggadgetsae2request";

    public final Path gameDir;
    public final Minecraft client;
    public MinecraftServer server;
    public ServerLevel level;

    private Host(Path gameDir, Minecraft client) {
        this.gameDir = gameDir;
        this.client = client;
        startServer();
    }

    // Mods: ae2, buildinggadgets2, the extras (e.g. "ae2craftpriority"), then buildinggadgetsae2request. The
    // first call in a JVM loads them; later calls must name the same extras and get a fresh client and server.
    public static Host start(Path gameDir, String... extraModIds) {
        List<String> ids = new ArrayList<>(List.of("ae2", "buildinggadgets2"));
        ids.addAll(List.of(extraModIds));
        ids.add(MOD_ID);
        Mods.load(ids);
        Mods.loadConfigs(gameDir.resolve("config"));
        Minecraft client = new Minecraft();
        Mods.clientSetup(client.keyMappings);
        for (KeyMapping key : client.keyMappings) {
            key.setDown(false); // the mappings are the mods' static objects: drop state left by an earlier start
            while (key.m_90859_()) {
                // drain queued clicks
            }
        }
        return new Host(gameDir, client);
    }

    private void startServer() {
        server = new MinecraftServer(gameDir.resolve("world"));
        level = server.m_129783_();
    }

    // Logs a player in (offline-mode UUID from the name, so it survives restarts). The first player to join
    // is the client's player, sharing the server player's inventory; it is set before the login event.
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (client.f_91074_ == null) {
            client.f_91074_ = new LocalPlayer(level, profile, player.m_150109_());
        }
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    // One server tick, then one client tick.
    public void tick() {
        server.tick();
        client.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    // Saves and stops the server (MinecraftServer.stop logs every player out), then starts a new one on the
    // same world folder. The client leaves the world first: no screen, no player; players must join again.
    public void restart() {
        client.m_91152_(null);
        client.f_91074_ = null;
        server.saveAll();
        server.stop();
        startServer();
    }

    public BufferedImage frame() {
        return client.renderFrame();
    }

    public static void savePng(BufferedImage image, Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

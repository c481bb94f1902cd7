// Stand-in for Minecraft 1.20.1's LocalPlayer: the client's own player. Here it shares the
// server player's inventory, as single player effectively does.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Level level, GameProfile profile, Inventory inventory) {
        super(level, profile, inventory);
    }
}

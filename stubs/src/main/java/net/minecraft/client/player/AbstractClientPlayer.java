// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(Level level, GameProfile profile, Inventory inventory) {
        super(level, profile, inventory);
    }
}

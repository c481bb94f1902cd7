// Stand-in for Minecraft 1.20.1's Player: a profile, an inventory, creative flag, chat log and what it looks at.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import java.util.ArrayList;
import java.util.List;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    public boolean creative;
    public final List<Component> messages = new ArrayList<>();
    public BlockHitResult lookingAt; // set by the host; null when looking at nothing

    public Player(Level level, GameProfile profile) {
        this(level, profile, new Inventory());
    }

    protected Player(Level level, GameProfile profile, Inventory inventory) {
        super(level, profile.getId());
        this.profile = profile;
        this.inventory = inventory;
    }

    public GameProfile m_36316_() { return profile; } // getGameProfile

    public Inventory m_150109_() { return inventory; } // getInventory

    public boolean m_7500_() { return creative; } // isCreative

    @Override
    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    @Override
    public ItemStack m_21206_() { return inventory.offhand.get(0); }

    // sendSystemMessage: kept in messages and printed
    public void m_213846_(Component message) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }
}

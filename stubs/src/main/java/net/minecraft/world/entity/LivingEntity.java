// Stand-in for Minecraft 1.20.1's LivingEntity: an entity holding items in its hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public abstract ItemStack getMainHandItem();

    public abstract ItemStack m_21206_(); // getOffhandItem

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : m_21206_();
    }
}

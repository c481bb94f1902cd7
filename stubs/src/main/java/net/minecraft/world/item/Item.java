// Stand-in for Minecraft 1.20.1's Item: an item type, registered under an id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;

public class Item {
    private static final Map<ResourceLocation, Item> REGISTRY = new LinkedHashMap<>();

    private ResourceLocation id;

    public Item() {
    }

    public static <T extends Item> T register(String id, T item) {
        Item plain = item;
        ResourceLocation key = new ResourceLocation(id);
        if (plain.id != null || REGISTRY.putIfAbsent(key, plain) != null) throw new IllegalStateException("Item already registered: " + id);
        plain.id = key;
        return item;
    }

    // The registered item, or AIR when the id is unknown.
    public static Item byId(ResourceLocation id) {
        Item air = Items.AIR; // makes sure the vanilla items exist
        return REGISTRY.getOrDefault(id, air);
    }

    public ResourceLocation getId() {
        return id;
    }

    // Right-click with the item (real name m_7203_); by default nothing happens.
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.getItemInHand(hand));
    }
}

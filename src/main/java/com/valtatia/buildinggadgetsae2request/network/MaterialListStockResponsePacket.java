/*
 * Sends a stock count for each item stack, plus a shortage flag, to the client and hands both to
 * MaterialListStockClientHandler. On the sending side, the public constructor unwraps each
 * ItemStackKey into its stack. decode builds the stack-keyed map directly and uses the private
 * constructor, so only stacks and counts cross the wire.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.valtatia.buildinggadgetsae2request.client.MaterialListStockClientHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class MaterialListStockResponsePacket {
    private final Map<ItemStack, Long> stockByStack;
    private final boolean hasShortage;

    /**
     * Each key is replaced by its stack in a new map, so later changes to the caller's stock map
     * do not reach the packet.
     */
    public MaterialListStockResponsePacket(Map<ItemStackKey, Long> stock, boolean hasShortage) {
        this.stockByStack = new HashMap<>();
        for (Map.Entry<ItemStackKey, Long> entry : stock.entrySet()) {
            this.stockByStack.put(entry.getKey().getStack(), entry.getValue());
        }
        this.hasShortage = hasShortage;
    }

    /**
     * The stack-keyed map is taken as it is, without copying. The trailing boolean only gives this
     * constructor a distinct signature, because both generic map parameters erase to Map.
     */
    private MaterialListStockResponsePacket(Map<ItemStack, Long> stockByStack, boolean hasShortage, boolean alreadyKeyedByStack) {
        this.stockByStack = stockByStack;
        this.hasShortage = hasShortage;
    }

    public static void encode(MaterialListStockResponsePacket msg, FriendlyByteBuf buf) {
        // The order is shortage flag first, then the entry count, then stack and count pairs.
        // decode reads them in the same order.
        buf.writeBoolean(msg.hasShortage);
        buf.m_130130_(msg.stockByStack.size());
        for (Map.Entry<ItemStack, Long> entry : msg.stockByStack.entrySet()) {
            buf.m_130055_(entry.getKey());
            buf.writeLong(entry.getValue());
        }
    }

    public static MaterialListStockResponsePacket decode(FriendlyByteBuf buf) {
        boolean hasShortage = buf.readBoolean();
        int size = buf.m_130242_();
        Map<ItemStack, Long> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            ItemStack stack = buf.m_130267_();
            long count = buf.readLong();
            map.put(stack, count);
        }
        return new MaterialListStockResponsePacket(map, hasShortage, true);
    }

    public static void handle(MaterialListStockResponsePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> MaterialListStockClientHandler.handle(msg.stockByStack, msg.hasShortage)
        ));
        context.setPacketHandled(true);
    }
}

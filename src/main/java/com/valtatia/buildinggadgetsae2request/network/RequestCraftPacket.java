/*
 * Asks the server to start a crafting request for the gadget the sending player holds, using the
 * anchor stored on that gadget as the target. The packet carries no data: encode writes nothing
 * and decode returns a new instance. Everything handle needs is read on the server from the player
 * and the config.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.config.BuildingGadgetsAE2RequestConfig;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class RequestCraftPacket {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void encode(RequestCraftPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestCraftPacket decode(FriendlyByteBuf buf) {
        return new RequestCraftPacket();
    }

    public static void handle(RequestCraftPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            ItemStack gadget = BaseGadget.getGadget(sender);
            // When m_41619_ is true for the gadget stack, handle stops before logging or starting
            // anything.
            if (gadget.m_41619_()) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] RequestCraftPacket received from {} (MaterialList button)", sender.m_36316_().getName());
            BlockPos anchorPos = GadgetNBT.getAnchorPos(gadget);
            // GadgetNBT.nullPos marks an unset anchor, and an unset anchor becomes a null target.
            BlockPos targetPos = anchorPos.equals(GadgetNBT.nullPos) ? null : anchorPos;
            // Auto-execution needs both a real target and the config flag. An unset anchor gives
            // autoExecute false whatever AUTO_EXECUTE_ON_COMPLETE holds.
            boolean autoExecute = targetPos != null && BuildingGadgetsAE2RequestConfig.AUTO_EXECUTE_ON_COMPLETE.get();
            // The gadget type passed here is always COPY_PASTE, whichever gadget the player is
            // holding.
            RequestService.startRequest(sender, gadget, GadgetType.COPY_PASTE, targetPos, null, autoExecute, true, true);
        });
        context.setPacketHandled(true);
    }
}

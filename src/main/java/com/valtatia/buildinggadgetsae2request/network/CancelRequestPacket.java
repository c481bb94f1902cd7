/*
 * Carries one request id from client to server and asks the request service to cancel that request
 * for the sending player. encode writes the id and decode reads it back, one field in the same
 * order. handle moves the work onto the main thread and drops packets that have no sending player.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class CancelRequestPacket {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final UUID requestId;

    public CancelRequestPacket(UUID requestId) {
        this.requestId = requestId;
    }

    public static void encode(CancelRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.requestId);
    }

    public static CancelRequestPacket decode(FriendlyByteBuf buf) {
        return new CancelRequestPacket(buf.m_130259_());
    }

    public static void handle(CancelRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A null sender means the packet arrived on the client side, where there is no player
            // to act for, so it is ignored.
            if (sender == null) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] CancelRequestPacket received from {} requestId={}", sender.m_36316_().getName(), msg.requestId);
            RequestService.cancelRequest(sender, msg.requestId);
        });
        context.setPacketHandled(true);
    }
}

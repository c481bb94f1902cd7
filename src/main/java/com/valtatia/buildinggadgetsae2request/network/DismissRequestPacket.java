/*
 * Carries one request id from client to server and hands it to the request service's dismiss step
 * for the sending player. It has the same single-id layout as the cancel packet. It is registered
 * under its own message id, so the two never decode into each other.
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

public class DismissRequestPacket {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final UUID requestId;

    public DismissRequestPacket(UUID requestId) {
        this.requestId = requestId;
    }

    public static void encode(DismissRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.requestId);
    }

    public static DismissRequestPacket decode(FriendlyByteBuf buf) {
        return new DismissRequestPacket(buf.m_130259_());
    }

    public static void handle(DismissRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            // This is logged before the service call, so a dismiss for an id the service does not
            // know still leaves a log line.
            LOGGER.info("[BuildingGadgetsAE2Request] DismissRequestPacket received from {} requestId={}", sender.m_36316_().getName(), msg.requestId);
            RequestService.dismissRequest(sender, msg.requestId);
        });
        context.setPacketHandled(true);
    }
}

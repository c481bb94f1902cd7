/*
 * Carries one request id to the server, where handle passes it to RequestService.retryExecution
 * for the sending player after a null-sender check. encode and decode move only that id, in the
 * same single-field layout as the cancel and dismiss packets.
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

/**
 * Sent by the client to (re)start execution of a pending request.
 */
public class ExecutePendingRequestPacket {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final UUID requestId;

    public ExecutePendingRequestPacket(UUID requestId) {
        this.requestId = requestId;
    }

    public static void encode(ExecutePendingRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.requestId);
    }

    public static ExecutePendingRequestPacket decode(FriendlyByteBuf buf) {
        return new ExecutePendingRequestPacket(buf.m_130259_());
    }

    public static void handle(ExecutePendingRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork runs this lambda later on the main thread. The sender is therefore looked up
        // when the lambda runs, not when the packet is decoded.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] ExecutePendingRequestPacket received from {} requestId={}", sender.m_36316_().getName(), msg.requestId);
            RequestService.retryExecution(sender, msg.requestId);
        });
        context.setPacketHandled(true);
    }
}

/*
 * Carries a request id and a boolean answer from client to server and passes both to the request
 * service's confirm step for the sending player. encode writes the id and then the flag. decode
 * depends on Java evaluating constructor arguments left to right, so it reads them back in that
 * same order. A false answer is forwarded as it is, through the same service call, rather than
 * being filtered out here.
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

public class ConfirmRequestPacket {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final UUID requestId;
    private final boolean confirmed;

    public ConfirmRequestPacket(UUID requestId, boolean confirmed) {
        this.requestId = requestId;
        this.confirmed = confirmed;
    }

    public static void encode(ConfirmRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.requestId);
        buf.writeBoolean(msg.confirmed);
    }

    public static ConfirmRequestPacket decode(FriendlyByteBuf buf) {
        return new ConfirmRequestPacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(ConfirmRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The service call is queued onto the main thread instead of running on the network
        // thread. setPacketHandled is set right after queuing, before that work has run.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] ConfirmRequestPacket received from {} requestId={} confirmed={}", sender.m_36316_().getName(), msg.requestId, msg.confirmed);
            RequestService.confirmRequest(sender, msg.requestId, msg.confirmed);
        });
        context.setPacketHandled(true);
    }
}

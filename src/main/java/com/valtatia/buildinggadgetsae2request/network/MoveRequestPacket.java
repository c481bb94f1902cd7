/*
 * Carries a request id, a direction flag and a confirmation flag from client to server and
 * forwards all three to RequestService.moveRequest for the sending player. encode writes them as
 * id, moveUp, confirmed. decode depends on left-to-right evaluation of constructor arguments to
 * read them back in that order.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MoveRequestPacket {
    private final UUID requestId;
    private final boolean moveUp;
    private final boolean confirmed;

    public MoveRequestPacket(UUID requestId, boolean moveUp, boolean confirmed) {
        this.requestId = requestId;
        this.moveUp = moveUp;
        this.confirmed = confirmed;
    }

    public static void encode(MoveRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.requestId);
        buf.writeBoolean(msg.moveUp);
        buf.writeBoolean(msg.confirmed);
    }

    public static MoveRequestPacket decode(FriendlyByteBuf buf) {
        return new MoveRequestPacket(buf.m_130259_(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(MoveRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            // Unlike the other request packets here, no log line is written before this call.
            RequestService.moveRequest(sender, msg.requestId, msg.moveUp, msg.confirmed);
        });
        context.setPacketHandled(true);
    }
}

/*
 * Carries one boolean from the client to the server and hands it to
 * RequestService.setOpenScreenOnRequest for the sending player. encode writes the flag, decode
 * reads it back, and handle applies it on the server thread.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class SetOpenScreenOnRequestPacket {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final boolean openScreenOnRequest;

    public SetOpenScreenOnRequestPacket(boolean openScreenOnRequest) {
        this.openScreenOnRequest = openScreenOnRequest;
    }

    /**
     * Writes a single boolean, so decode must read exactly one boolean; any new field has to be
     * added to both methods in the same order.
     */
    public static void encode(SetOpenScreenOnRequestPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.openScreenOnRequest);
    }

    public static SetOpenScreenOnRequestPacket decode(FriendlyByteBuf buf) {
        return new SetOpenScreenOnRequestPacket(buf.readBoolean());
    }

    public static void handle(SetOpenScreenOnRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork runs the body later on the main server thread, so player and RequestService
        // state are not touched from the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender means no player sent the packet, so no setting is stored.
            if (player == null) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] SetOpenScreenOnRequestPacket received from {} value={}",
                    player.m_36316_().getName(), msg.openScreenOnRequest);
            RequestService.setOpenScreenOnRequest(player, msg.openScreenOnRequest);
        });
        // The packet is marked handled straight away, before the queued work has run.
        context.setPacketHandled(true);
    }
}

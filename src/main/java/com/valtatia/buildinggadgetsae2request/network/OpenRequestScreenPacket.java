/*
 * Handles the client's payload-free notice that its request screen opened. Encode writes nothing
 * and decode just builds an empty message. Handle queues work that registers the sending player as
 * a watcher and then pushes it a request list snapshot.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

/**
 * Client-to-server message with no payload: the sending player opened the request screen, so the
 * server starts pushing request list snapshots to it.
 */
public class OpenRequestScreenPacket {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void encode(OpenRequestScreenPacket msg, FriendlyByteBuf buf) {
    }

    public static OpenRequestScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenRequestScreenPacket();
    }

    public static void handle(OpenRequestScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork runs the body later on the main server thread, so the handler itself returns
        // at once.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // There is no sender when the packet did not arrive from a player's connection, so
            // nothing is registered or sent.
            if (sender == null) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] OpenRequestScreenPacket received from {}", sender.m_36316_().getName());
            RequestService.registerWatcher(sender);
            RequestService.pushSnapshot(sender, false);
        });
        // The packet is marked handled immediately, before the queued work has run.
        context.setPacketHandled(true);
    }
}

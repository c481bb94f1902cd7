/*
 * Carries no data: encode writes nothing and decode builds an empty instance, so the message's
 * arrival is its whole meaning. handle queues its work through the network context and marks the
 * packet handled at once, before that work runs. The queued work removes the sender's watcher,
 * undoing the registration that OpenRequestScreenPacket makes when the screen opens.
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
 * Client-to-server message with no payload: the sending player closed the request screen, so the
 * server stops pushing snapshots to it.
 */
public class CloseRequestScreenPacket {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void encode(CloseRequestScreenPacket msg, FriendlyByteBuf buf) {
    }

    public static CloseRequestScreenPacket decode(FriendlyByteBuf buf) {
        return new CloseRequestScreenPacket();
    }

    public static void handle(CloseRequestScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Dropped when no player sent it.
            if (sender == null) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] CloseRequestScreenPacket received from {}", sender.m_36316_().getName());
            // The watcher is looked up by the player's UUID, so only the UUID is needed to remove
            // it.
            RequestService.unregisterWatcher(sender.m_20148_());
        });
        context.setPacketHandled(true);
    }
}

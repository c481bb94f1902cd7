/*
 * Carries the player's chosen TriggerMode to the server and stores it through
 * RequestService.setTriggerMode. encode and decode move the single enum value, and handle applies
 * it for the sending player on the server thread.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class SetTriggerModePacket {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final TriggerMode mode;

    public SetTriggerModePacket(TriggerMode mode) {
        this.mode = mode;
    }

    /**
     * Client and server need the same TriggerMode constants for the written value to decode to the
     * same mode.
     */
    public static void encode(SetTriggerModePacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.mode);
    }

    public static SetTriggerModePacket decode(FriendlyByteBuf buf) {
        return new SetTriggerModePacket(buf.m_130066_(TriggerMode.class));
    }

    public static void handle(SetTriggerModePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Deferred to the server thread so the mode change happens alongside other game logic
        // rather than on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Packets with no sending player are dropped without changing any mode.
            if (player == null) {
                return;
            }
            LOGGER.info("[BuildingGadgetsAE2Request] SetTriggerModePacket received from {} mode={}",
                    player.m_36316_().getName(), msg.mode);
            RequestService.setTriggerMode(player, msg.mode);
        });
        context.setPacketHandled(true);
    }
}

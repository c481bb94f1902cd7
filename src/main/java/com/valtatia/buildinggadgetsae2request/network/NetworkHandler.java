/*
 * Creates the mod's single SimpleChannel and registers each listed packet type on it with its
 * encode, decode and handle callbacks. Message ids come from a counter that starts at 0 and goes
 * up by one per registration, so each type's id is its position in register(). Client and server
 * must therefore run register() with the same list in the same order to agree on ids. The
 * channel's version check accepts a peer only when that peer's version string equals this one.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.valtatia.buildinggadgetsae2request.BuildingGadgetsAE2RequestMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    /**
     * Both the client and the server predicate accept only this exact string. If the registration
     * list changes but this value does not, two builds would still connect while disagreeing on
     * which id means which type.
     */
    private static final String PROTOCOL_VERSION = "8";

    /**
     * The channel is named by the mod id and "main", and both sides must use this name for
     * messages to be routed to it.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(BuildingGadgetsAE2RequestMod.MODID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * This counter is never reset, so a second register() call would continue from 19 instead of
     * starting over at 0.
     */
    private static int nextId = 0;

    private static int nextId() {
        return nextId++;
    }

    /**
     * The order here fixes the ids: RequestCraftPacket gets 0, CancelRequestPacket 6,
     * MoveRequestPacket 15, and SetGhostPreviewEnabledPacket, the nineteenth entry, 18. Inserting
     * a packet anywhere shifts the id of every packet after it. One registration serves both
     * directions. Which side acts is decided inside each handle method, for example by a
     * null-sender check or a client-only DistExecutor call.
     */
    public static void register() {
        CHANNEL.registerMessage(
                nextId(),
                RequestCraftPacket.class,
                RequestCraftPacket::encode,
                RequestCraftPacket::decode,
                RequestCraftPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                RequestMaterialListStockPacket.class,
                RequestMaterialListStockPacket::encode,
                RequestMaterialListStockPacket::decode,
                RequestMaterialListStockPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                MaterialListStockResponsePacket.class,
                MaterialListStockResponsePacket::encode,
                MaterialListStockResponsePacket::decode,
                MaterialListStockResponsePacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                StartRequestPacket.class,
                StartRequestPacket::encode,
                StartRequestPacket::decode,
                StartRequestPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                OpenRequestScreenPacket.class,
                OpenRequestScreenPacket::encode,
                OpenRequestScreenPacket::decode,
                OpenRequestScreenPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                CloseRequestScreenPacket.class,
                CloseRequestScreenPacket::encode,
                CloseRequestScreenPacket::decode,
                CloseRequestScreenPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                CancelRequestPacket.class,
                CancelRequestPacket::encode,
                CancelRequestPacket::decode,
                CancelRequestPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                ConfirmRequestPacket.class,
                ConfirmRequestPacket::encode,
                ConfirmRequestPacket::decode,
                ConfirmRequestPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                SetTriggerModePacket.class,
                SetTriggerModePacket::encode,
                SetTriggerModePacket::decode,
                SetTriggerModePacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                RequestListSnapshotPacket.class,
                RequestListSnapshotPacket::encode,
                RequestListSnapshotPacket::decode,
                RequestListSnapshotPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                SetOpenScreenOnRequestPacket.class,
                SetOpenScreenOnRequestPacket::encode,
                SetOpenScreenOnRequestPacket::decode,
                SetOpenScreenOnRequestPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                ExecutePendingRequestPacket.class,
                ExecutePendingRequestPacket::encode,
                ExecutePendingRequestPacket::decode,
                ExecutePendingRequestPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                DismissRequestPacket.class,
                DismissRequestPacket::encode,
                DismissRequestPacket::decode,
                DismissRequestPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                SetCraftPriorityPacket.class,
                SetCraftPriorityPacket::encode,
                SetCraftPriorityPacket::decode,
                SetCraftPriorityPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                SetMaxCpusPerRequestPacket.class,
                SetMaxCpusPerRequestPacket::encode,
                SetMaxCpusPerRequestPacket::decode,
                SetMaxCpusPerRequestPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                MoveRequestPacket.class,
                MoveRequestPacket::encode,
                MoveRequestPacket::decode,
                MoveRequestPacket::handle
        );
        // GhostPreviewPacket, id 16, is decoded on the client, so its block state ids must resolve
        // to the same states there.
        CHANNEL.registerMessage(
                nextId(),
                GhostPreviewPacket.class,
                GhostPreviewPacket::encode,
                GhostPreviewPacket::decode,
                GhostPreviewPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                SetGhostPreviewAlwaysShownPacket.class,
                SetGhostPreviewAlwaysShownPacket::encode,
                SetGhostPreviewAlwaysShownPacket::decode,
                SetGhostPreviewAlwaysShownPacket::handle
        );
        CHANNEL.registerMessage(
                nextId(),
                SetGhostPreviewEnabledPacket.class,
                SetGhostPreviewEnabledPacket::encode,
                SetGhostPreviewEnabledPacket::decode,
                SetGhostPreviewEnabledPacket::handle
        );
    }

    /**
     * The constructor is private because the class only holds the static channel and register().
     */
    private NetworkHandler() {
    }
}

/*
 * Sends the client's choice of whether the ghost preview is always shown to the server, which logs
 * it and stores it for the sender through RequestService. The flag is a single boolean written by
 * encode and read back by decode. That stored setting is what RequestListSnapshotPacket.build
 * later reads back with getGhostPreviewAlwaysShown when it builds the next snapshot for the
 * player.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class SetGhostPreviewAlwaysShownPacket {
  private static final Logger LOGGER = LogUtils.getLogger();
  private final boolean ghostPreviewAlwaysShown;

  public SetGhostPreviewAlwaysShownPacket(boolean ghostPreviewAlwaysShown) {
    this.ghostPreviewAlwaysShown = ghostPreviewAlwaysShown;
  }

  public static void encode(SetGhostPreviewAlwaysShownPacket msg, FriendlyByteBuf buf) {
    buf.writeBoolean(msg.ghostPreviewAlwaysShown);
  }

  public static SetGhostPreviewAlwaysShownPacket decode(FriendlyByteBuf buf) {
    return new SetGhostPreviewAlwaysShownPacket(buf.readBoolean());
  }

  /**
   * Runs on the server thread through enqueueWork; without a sending player the packet is dropped.
   * The value is logged with the sender's profile name before it is stored.
   */
  public static void handle(SetGhostPreviewAlwaysShownPacket msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer sender = context.getSender();
      if (sender == null) {
        return;
      }
      LOGGER.info(
        "[BuildingGadgetsAE2Request] SetGhostPreviewAlwaysShownPacket received from {} value={}",
        sender.m_36316_().getName(),
        msg.ghostPreviewAlwaysShown);
      RequestService.setGhostPreviewAlwaysShown(sender, msg.ghostPreviewAlwaysShown);
    });
    context.setPacketHandled(true);
  }
}

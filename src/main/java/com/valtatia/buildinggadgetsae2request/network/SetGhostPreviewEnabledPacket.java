/*
 * Sends the client's ghost preview on or off choice to the server, which logs it and stores it for
 * the sender through RequestService. The flag is a single boolean written by encode and read back
 * by decode. RequestListSnapshotPacket.build reads the stored value back with
 * getGhostPreviewEnabled, so the next snapshot sent to this player reflects the change.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class SetGhostPreviewEnabledPacket {
  private static final Logger LOGGER = LogUtils.getLogger();
  private final boolean ghostPreviewEnabled;

  public SetGhostPreviewEnabledPacket(boolean ghostPreviewEnabled) {
    this.ghostPreviewEnabled = ghostPreviewEnabled;
  }

  public static void encode(SetGhostPreviewEnabledPacket msg, FriendlyByteBuf buf) {
    buf.writeBoolean(msg.ghostPreviewEnabled);
  }

  public static SetGhostPreviewEnabledPacket decode(FriendlyByteBuf buf) {
    return new SetGhostPreviewEnabledPacket(buf.readBoolean());
  }

  /**
   * Queued onto the server thread; a packet that arrives with no sending player does nothing. The
   * value is logged with the sender's profile name before RequestService stores it.
   */
  public static void handle(SetGhostPreviewEnabledPacket msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer sender = context.getSender();
      if (sender == null) {
        return;
      }
      LOGGER.info(
        "[BuildingGadgetsAE2Request] SetGhostPreviewEnabledPacket received from {} value={}",
        sender.m_36316_().getName(),
        msg.ghostPreviewEnabled);
      RequestService.setGhostPreviewEnabled(sender, msg.ghostPreviewEnabled);
    });
    context.setPacketHandled(true);
  }
}

/*
 * Sends the client's limit on CPUs per request to the server, which logs it and stores it for the
 * sender through RequestService. The limit is a single int written by encode and read back by
 * decode, then passed on unchanged. RequestListSnapshotPacket.build reads the stored limit back
 * with getMaxCpusPerRequest for the next snapshot.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class SetMaxCpusPerRequestPacket {
  private static final Logger LOGGER = LogUtils.getLogger();
  private final int maxCpusPerRequest;

  public SetMaxCpusPerRequestPacket(int maxCpusPerRequest) {
    this.maxCpusPerRequest = maxCpusPerRequest;
  }

  public static void encode(SetMaxCpusPerRequestPacket msg, FriendlyByteBuf buf) {
    buf.m_130130_(msg.maxCpusPerRequest);
  }

  public static SetMaxCpusPerRequestPacket decode(FriendlyByteBuf buf) {
    return new SetMaxCpusPerRequestPacket(buf.m_130242_());
  }

  /**
   * Queued onto the server thread; a packet with no sending player is ignored. The value is logged
   * with the sender's profile name, then handed to RequestService as received.
   */
  public static void handle(SetMaxCpusPerRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer sender = context.getSender();
      if (sender == null) {
        return;
      }
      LOGGER.info(
        "[BuildingGadgetsAE2Request] SetMaxCpusPerRequestPacket received from {} value={}",
        sender.m_36316_().getName(),
        msg.maxCpusPerRequest);
      RequestService.setMaxCpusPerRequest(sender, msg.maxCpusPerRequest);
    });
    context.setPacketHandled(true);
  }
}

/*
 * Sends a craft priority value chosen on the client to the server, which logs it and stores it for
 * the sending player through RequestService. The value is a single int written by encode and read
 * back by decode, then passed on unchanged, since this packet does no range check of its own.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class SetCraftPriorityPacket {
  private static final Logger LOGGER = LogUtils.getLogger();
  private final int priority;

  public SetCraftPriorityPacket(int priority) {
    this.priority = priority;
  }

  public static void encode(SetCraftPriorityPacket msg, FriendlyByteBuf buf) {
    buf.m_130130_(msg.priority);
  }

  public static SetCraftPriorityPacket decode(FriendlyByteBuf buf) {
    return new SetCraftPriorityPacket(buf.m_130242_());
  }

  /**
   * Work is queued onto the server thread; a packet with no sending player is ignored. The log
   * line records the sender's profile name and the received value.
   */
  public static void handle(SetCraftPriorityPacket msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer sender = context.getSender();
      if (sender == null) {
        return;
      }
      LOGGER.info(
        "[BuildingGadgetsAE2Request] SetCraftPriorityPacket received from {} value={}",
        sender.m_36316_().getName(),
        msg.priority);
      RequestService.setCraftPriority(sender, msg.priority);
    });
    context.setPacketHandled(true);
  }
}

/*
 * Answers a client query, which carries no data, about network stock for the copy/paste build of
 * the gadget the sender is holding. handle finds that gadget, loads its copy/paste list from
 * BG2Data, computes the required items, resolves the gadget's bound wireless access point and its
 * grid, simulates extracting each item, and replies to the sender with a
 * MaterialListStockResponsePacket. A missing sender, gadget, requirement, access point or grid
 * ends the handler with no reply.
 */
package com.valtatia.buildinggadgetsae2request.network;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.common.worlddata.BG2Data;
import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.DimBlockPos;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import com.valtatia.buildinggadgetsae2request.compat.ae2.AE2GridUtil;
import com.valtatia.buildinggadgetsae2request.request.service.source.CopyPasteRequestSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestMaterialListStockPacket {

  /**
   * Nothing is written, since the server works out everything from the sender and their held
   * gadget.
   */
  public static void encode(RequestMaterialListStockPacket msg, FriendlyByteBuf buf) {
  }

  public static RequestMaterialListStockPacket decode(FriendlyByteBuf buf) {
    return new RequestMaterialListStockPacket();
  }

  public static void handle(RequestMaterialListStockPacket msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> {
      ServerPlayer sender = context.getSender();
      if (sender == null) {
        return;
      }

      ItemStack gadget = BaseGadget.getGadget(sender);
      if (gadget.m_41619_()) {
        return;
      }

      UUID uuid = GadgetNBT.getUUID(gadget);
      BG2Data bg2Data = BG2Data.get(sender.m_20194_().m_129783_());
      ArrayList<StatePos> buildList = bg2Data.getCopyPasteList(uuid, false);

      Map<ItemStackKey, Integer> required = CopyPasteRequestSource.computeRequiredItems(buildList, sender);
      if (required.isEmpty()) {
        return;
      }

      DimBlockPos bound = GadgetNBT.getBoundPos(gadget);
      IWirelessAccessPoint accessPoint = AE2GridUtil.resolveAccessPoint(bound, sender.m_20194_());
      if (accessPoint == null) {
        return;
      }

      IGrid grid = accessPoint.getGrid();
      if (grid == null) {
        return;
      }

      MEStorage storage = grid.getStorageService().getInventory();
      IActionSource actionSource = IActionSource.ofPlayer(sender, accessPoint);

      Map<ItemStackKey, Long> stock = new HashMap<>();
      boolean hasShortage = false;

      for (Map.Entry<ItemStackKey, Integer> entry : required.entrySet()) {
        ItemStack stack = entry.getKey().getStack();
        if (stack.m_41619_()) {
          continue;
        }

        int requiredCount = entry.getValue();

        AEItemKey itemKey = AEItemKey.of(stack);
        // Extraction is only simulated, so nothing leaves the network; the result is how much of
        // requiredCount the network could supply now. Items with no AE key count as 0 available.
        long availableInNetwork = itemKey != null
          ? storage.extract(itemKey, requiredCount, Actionable.SIMULATE, actionSource)
          : 0L;

        // stock records network availability only; what the player holds is not added into it.
        stock.put(entry.getKey(), availableInNetwork);
        int heldByPlayer = BuildingUtils.countItemStacks(sender, stack);
        // A shortage means inventory plus network cannot cover the requirement: required 64, held
        // 20 and network 30 give stillNeeded 44 and 44 - 30 = 14 > 0, so hasShortage becomes true;
        // with network 50 it stays false.
        int stillNeeded = requiredCount - heldByPlayer;
        if (stillNeeded > 0 && stillNeeded - availableInNetwork > 0L) {
          hasShortage = true;
        }
      }

      // The reply goes only to the player who asked.
      NetworkHandler.CHANNEL.send(
        PacketDistributor.PLAYER.with(() -> sender),
        new MaterialListStockResponsePacket(stock, hasShortage));
    });
    context.setPacketHandled(true);
  }
}

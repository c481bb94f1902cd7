/*
 * Serves copy-paste gadget requests from the copy list that BG2Data stores under the gadget's
 * UUID. It does not derive anything from the gadget's mode. Item counting, the ghost preview and
 * execute each re-read that stored list. The execution plan freezes only the paste position and
 * the replace flag, not the list. When replace is set, execute pastes through
 * BuildingUtils.exchange instead of build, and unlike the other gadget sources it leaves the
 * anchor untouched.
 */
package com.valtatia.buildinggadgetsae2request.request.service.source;

import com.direwolf20.buildinggadgets2.common.worlddata.BG2Data;
import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.GadgetUtils;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.GhostBlockEntry;
import com.valtatia.buildinggadgetsae2request.request.service.GadgetRequestSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CopyPasteRequestSource implements GadgetRequestSource {

	@Override
	public GadgetType getGadgetType() {
		return GadgetType.COPY_PASTE;
	}

	@Override
	public Map<ItemStackKey, Integer> collectRequiredItems(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		UUID uuid = GadgetNBT.getUUID(gadget);
		// The BG2Data lookup always goes through the server's m_129783_ level, not the player's
		// current level.
		BG2Data bg2Data = BG2Data.get(player.m_20194_().m_129783_());
		ArrayList<StatePos> buildList = bg2Data.getCopyPasteList(uuid, false);
		return computeRequiredItems(buildList, player);
	}

	/**
	 * Public and static so callers holding a copy list can count it directly. A null or empty list
	 * gives an empty, mutable HashMap. Otherwise it adds one item per entry, each resolved at
	 * BlockPos.f_121853_.
	 */
	public static Map<ItemStackKey, Integer> computeRequiredItems(ArrayList<StatePos> buildList, ServerPlayer player) {
		Map<ItemStackKey, Integer> result = new HashMap<>();
		if (buildList == null || buildList.isEmpty()) return result;
		for (StatePos statePos : buildList) {
			ItemStack itemForBlock = GadgetUtils.getItemForBlock(statePos.state, player.m_284548_(), BlockPos.f_121853_, player);
			ItemStackKey key = new ItemStackKey(itemForBlock, true);
			result.merge(key, 1, Integer::sum);
		}
		return result;
	}

	/**
	 * The paste anchor is targetPos moved through m_7494_ and then combined with the gadget's
	 * stored relative paste value. Keeping it here keeps the preview and execute aligned.
	 */
	private static BlockPos computePastePos(ItemStack gadget, BlockPos targetPos) {
		return targetPos.m_7494_().m_121955_(GadgetNBT.getRelativePaste(gadget));
	}

	/**
	 * Holds the anchor and replace flag as they were at capture time, so later edits to the
	 * gadget's relative paste or replace settings do not move a queued paste.
	 */
	private record ExecutionPlan(BlockPos pastePos, boolean replace) {}

	@Override
	public Object captureExecutionPlan(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		// Without a target there is no anchor to freeze. execute then falls back to reading the
		// gadget's current settings.
		if (targetPos == null) return null;
		return new ExecutionPlan(computePastePos(gadget, targetPos), GadgetNBT.getPasteReplace(gadget));
	}

	@Override
	public List<GhostBlockEntry> captureGhostPreview(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		if (targetPos == null) return Collections.emptyList();

		UUID uuid = GadgetNBT.getUUID(gadget);
		BG2Data bg2Data = BG2Data.get(player.m_20194_().m_129783_());
		ArrayList<StatePos> buildList = bg2Data.getCopyPasteList(uuid, false);
		if (buildList == null || buildList.isEmpty()) return Collections.emptyList();

		BlockPos pastePos = computePastePos(gadget, targetPos);
		List<GhostBlockEntry> result = new ArrayList<>(buildList.size());
		for (StatePos statePos : buildList) {
			// Preview positions combine each stored pos with the same paste anchor execute uses,
			// so the ghost matches the eventual paste.
			result.add(new GhostBlockEntry(statePos.pos.m_121955_(pastePos), statePos.state));
		}
		return result;
	}

	@Override
	public UUID execute(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace, Object executionPlan) {
		UUID uuid = GadgetNBT.getUUID(gadget);
		BG2Data bg2Data = BG2Data.get(player.m_20194_().m_129783_());
		// The list is read here even when a plan exists, because the plan does not hold it. A copy
		// list that has since emptied or disappeared means nothing is built and null is returned.
		ArrayList<StatePos> buildList = bg2Data.getCopyPasteList(uuid, false);
		if (buildList == null || buildList.isEmpty()) return null;

		BlockPos pastePos;
		boolean replace;
		if (executionPlan instanceof ExecutionPlan plan) {
			pastePos = plan.pastePos();
			replace = plan.replace();
		} else {
			pastePos = computePastePos(gadget, targetPos);
			replace = GadgetNBT.getPasteReplace(gadget);
		}

		UUID buildUUID;
		if (!replace) {
			buildUUID = BuildingUtils.build(player.m_284548_(), player, buildList, pastePos, gadget, true);
		}
		else {
			// The replace path passes false as the final exchange argument, where the exchange
			// gadget passes true.
			buildUUID = BuildingUtils.exchange(player.m_284548_(), player, buildList, pastePos, gadget, true, false);
		}
		GadgetUtils.addToUndoList(player.m_284548_(), gadget, new ArrayList<>(), buildUUID);
		return buildUUID;
	}

}

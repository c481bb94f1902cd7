/*
 * Works out the block placements for a building gadget from the block state and mode stored on the
 * gadget. That placement list is then turned into item counts, a ghost preview or a build job. The
 * private collect method does the shared work, so each entry point sees the same list for the same
 * inputs. The list is returned as the execution plan, so execute can place exactly what was
 * counted. A successful build is recorded on the gadget's undo list and clears its anchor.
 */
package com.valtatia.buildinggadgetsae2request.request.service.source;

import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.GadgetUtils;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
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
import net.minecraft.world.level.block.state.BlockState;

public final class BuildingRequestSource implements GadgetRequestSource {

	@Override
	public GadgetType getGadgetType() {
		return GadgetType.BUILDING;
	}

	/**
	 * Produces a fresh, mutable list on every call and never null. It returns empty when the
	 * stored state fails the m_60795_ check, the gadget has no mode, or targetPos is null. A null
	 * face falls back to Direction.UP, so a request without a clicked face still resolves.
	 */
	private ArrayList<StatePos> collect(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		BlockState setState = GadgetNBT.getGadgetBlockState(gadget);
		if (setState.m_60795_()) return new ArrayList<>();

		BaseMode mode = GadgetNBT.getMode(gadget);
		if (mode == null || targetPos == null) return new ArrayList<>();

		Direction face = targetFace != null ? targetFace : Direction.UP;
		return mode.collect(face, player, targetPos, setState);
	}

	/**
	 * Counts one item per planned placement. For example, a list of three stone and two glass
	 * states yields {stone=3, glass=2}. Each item is resolved at BlockPos.f_121853_ rather than at
	 * the block's own position, so the count depends only on the state.
	 */
	@Override
	public Map<ItemStackKey, Integer> collectRequiredItems(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		ArrayList<StatePos> buildList = collect(player, gadget, targetPos, targetFace);
		Map<ItemStackKey, Integer> result = new HashMap<>();
		for (StatePos statePos : buildList) {
			ItemStack itemForBlock = GadgetUtils.getItemForBlock(statePos.state, player.m_284548_(), BlockPos.f_121853_, player);
			ItemStackKey key = new ItemStackKey(itemForBlock, true);
			result.merge(key, 1, Integer::sum);
		}
		return result;
	}

	/**
	 * Because the inherited computeDedupeKey pairs targetPos with this list, the dedupe key
	 * carries the full placement list.
	 */
	@Override
	public Object captureExecutionPlan(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		return collect(player, gadget, targetPos, targetFace);
	}

	@Override
	public List<GhostBlockEntry> captureGhostPreview(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		ArrayList<StatePos> buildList = collect(player, gadget, targetPos, targetFace);
		if (buildList.isEmpty() || targetPos == null) return Collections.emptyList();

		List<GhostBlockEntry> result = new ArrayList<>(buildList.size());
		for (StatePos statePos : buildList) {
			// Each entry's position comes from combining its stored pos with targetPos, the same
			// anchor that execute passes to BuildingUtils.build.
			result.add(new GhostBlockEntry(statePos.pos.m_121955_(targetPos), statePos.state));
		}
		return result;
	}

	@Override
	public UUID execute(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace, Object executionPlan) {
		// A plan captured earlier is reused as is, so the job places what was counted even if the
		// gadget changed since. A null plan or any non-ArrayList plan triggers a fresh collect.
		ArrayList<StatePos> buildList = executionPlan instanceof ArrayList<?>
				? (ArrayList<StatePos>) executionPlan
				: collect(player, gadget, targetPos, targetFace);
		if (buildList.isEmpty()) return null;
		UUID buildUUID = BuildingUtils.build(player.m_284548_(), player, buildList, targetPos, gadget, true);
		// The undo entry is keyed by the returned job UUID, and the list argument passed is empty.
		GadgetUtils.addToUndoList(player.m_284548_(), gadget, new ArrayList<>(), buildUUID);
		GadgetNBT.clearAnchorPos(gadget);
		return buildUUID;
	}

}

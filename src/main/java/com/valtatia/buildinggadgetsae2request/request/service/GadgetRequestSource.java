package com.valtatia.buildinggadgetsae2request.request.service;

import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.GhostBlockEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Per-gadget-mode strategy: given (player, stack, targetPos, face), answers
 * (a) what items are needed and (b) what to actually build, for one gadget/mode
 * combination (e.g. BUILDING, EXCHANGE, COPY_PASTE). Every call receives its
 * inputs explicitly rather than reading state set by a prior call.
 */
public interface GadgetRequestSource {

	/**
	 * The gadget type this source handles; each implementation returns a single fixed constant.
	 */
	GadgetType getGadgetType();

	/** @return item -> count needed to build everything this gadget would produce, or an empty map if nothing applies. */
	Map<ItemStackKey, Integer> collectRequiredItems(ServerPlayer player, ItemStack gadget, BlockPos targetPos,
			Direction targetFace);

	/**
	 * Captures what this gadget would build, so it can later be handed to {@link #execute}.
	 * Default: null (meaning: nothing captured; {@link #execute} recomputes on its own).
	 */
	default Object captureExecutionPlan(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		// Returning null obliges execute to rebuild its work from the gadget, position and face it
		// is handed.
		return null;
	}

	/**
	 * Key for deduping two requests that would describe the same build: the raw
	 * target position together with the captured execution plan.
	 */
	default Object computeDedupeKey(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		// With the default null plan, position alone separates two requests. Sources that capture
		// a plan also differ whenever their plans are unequal.
		return Arrays.asList(targetPos, captureExecutionPlan(player, gadget, targetPos, targetFace));
	}

	/**
	 * Everything this gadget's {@link #execute} would build, as a list rather than
	 * performing the build itself -- for display only.
	 */
	default List<GhostBlockEntry> captureGhostPreview(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace) {
		// Empty by default, so a source without a preview shows nothing instead of failing.
		return Collections.emptyList();
	}

	/**
	 * Performs the build, using the plan from {@link #captureExecutionPlan} when one is given.
	 *
	 * @return the UUID identifying the created build/exchange job, or null if nothing was built
	 */
	UUID execute(ServerPlayer player, ItemStack gadget, BlockPos targetPos, Direction targetFace, Object executionPlan);
}

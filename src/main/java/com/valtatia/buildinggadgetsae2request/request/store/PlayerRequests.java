/*
 * Holds one player's trigger mode, five optional overrides and a list of craft requests, and
 * converts them to and from NBT. save always writes the trigger mode's enum name and the request
 * list, but writes each override only when it is non-null. load mirrors this: absent overrides
 * stay null, and the supplied default mode is used when the stored name is missing or is not a
 * TriggerMode constant. Loaded requests have their QUEUED items reset to CALCULATING before they
 * are added.
 */
package com.valtatia.buildinggadgetsae2request.request.store;

import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.ItemStatus;
import com.valtatia.buildinggadgetsae2request.request.RequestItem;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Simple mutable holder for a single player's request state. */
public final class PlayerRequests {
	public TriggerMode triggerMode;
	// Per-player overrides; null means not set and is not saved
	public Boolean openScreenOnRequestOverride;
	public Integer craftPriorityOverride;
	public Integer maxCpusPerRequestOverride;
	public Boolean ghostPreviewAlwaysShownOverride;
	public Boolean ghostPreviewEnabledOverride;
	/**
	 * Final, so callers add and remove requests in place; save writes them in list order and load
	 * appends them back in the same order.
	 */
	public final List<CraftRequest> requests = new ArrayList<>();

	public PlayerRequests(TriggerMode defaultTriggerMode) {
		this.triggerMode = defaultTriggerMode;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		// name() gives the exact string that TriggerMode.valueOf expects in load.
		tag.m_128359_("triggerMode", triggerMode.name());
		if (openScreenOnRequestOverride != null) {
			tag.m_128379_("openScreenOnRequestOverride", openScreenOnRequestOverride);
		}
		if (craftPriorityOverride != null) {
			tag.m_128405_("craftPriorityOverride", craftPriorityOverride);
		}
		if (maxCpusPerRequestOverride != null) {
			tag.m_128405_("maxCpusPerRequestOverride", maxCpusPerRequestOverride);
		}
		if (ghostPreviewAlwaysShownOverride != null) {
			tag.m_128379_("ghostPreviewAlwaysShownOverride", ghostPreviewAlwaysShownOverride);
		}
		if (ghostPreviewEnabledOverride != null) {
			tag.m_128379_("ghostPreviewEnabledOverride", ghostPreviewEnabledOverride);
		}
		ListTag list = new ListTag();
		for (CraftRequest request : requests) {
			list.add(request.save());
		}
		tag.m_128365_("requests", list);
		return tag;
	}

	public static PlayerRequests load(CompoundTag tag, TriggerMode defaultTriggerMode) {
		// For example, a tag whose triggerMode is "FOO", or that has no triggerMode at all, yields
		// a holder with defaultTriggerMode.
		TriggerMode mode = defaultTriggerMode;
		if (tag.m_128441_("triggerMode")) {
			try {
				mode = TriggerMode.valueOf(tag.m_128461_("triggerMode"));
			} catch (IllegalArgumentException ignored) {
				// keep default if tag is corrupt
			}
		}
		PlayerRequests playerRequests = new PlayerRequests(mode);
		if (tag.m_128441_("openScreenOnRequestOverride")) {
			// Overrides are assigned only when their key is present, so a round trip keeps an
			// unset override null rather than turning it into false or 0.
			playerRequests.openScreenOnRequestOverride = tag.m_128471_("openScreenOnRequestOverride");
		}
		if (tag.m_128441_("craftPriorityOverride")) {
			playerRequests.craftPriorityOverride = tag.m_128451_("craftPriorityOverride");
		}
		if (tag.m_128441_("maxCpusPerRequestOverride")) {
			playerRequests.maxCpusPerRequestOverride = tag.m_128451_("maxCpusPerRequestOverride");
		}
		if (tag.m_128441_("ghostPreviewAlwaysShownOverride")) {
			playerRequests.ghostPreviewAlwaysShownOverride = tag.m_128471_("ghostPreviewAlwaysShownOverride");
		}
		if (tag.m_128441_("ghostPreviewEnabledOverride")) {
			playerRequests.ghostPreviewEnabledOverride = tag.m_128471_("ghostPreviewEnabledOverride");
		}
		ListTag list = tag.m_128437_("requests", 10); // 10 = CompoundTag NBT type
		for (int i = 0; i < list.size(); i++) {
			CraftRequest request = CraftRequest.load(list.m_128728_(i));
			resetTransientForLoad(request);
			playerRequests.requests.add(request);
		}
		return playerRequests;
	}

	/** Reverts QUEUED items to CALCULATING so the request is processed again after loading. */
	private static void resetTransientForLoad(CraftRequest request) {
		// QUEUED is the only status changed here; items in any other status keep it as loaded.
		for (RequestItem item : request.items) {
			if (item.status == ItemStatus.QUEUED) {
				item.status = ItemStatus.CALCULATING;
			}
		}
	}
}

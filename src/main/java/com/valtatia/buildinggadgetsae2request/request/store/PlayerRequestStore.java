/*
 * Persists every player's request state as world saved data, keyed by player UUID. get returns the
 * instance stored under DATA_NAME, built by load or by the constructor. Callers reach a player's
 * PlayerRequests through getOrCreate and change it in place. Saving drops entries that hold only
 * defaults, and getOrCreate later recreates those identically.
 */
package com.valtatia.buildinggadgetsae2request.request.store;

import com.valtatia.buildinggadgetsae2request.config.BuildingGadgetsAE2RequestConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerRequestStore extends SavedData {
	private static final String DATA_NAME = "buildinggadgetsae2request_requests";

	private final Map<UUID, PlayerRequests> playerData = new HashMap<>();

	public static PlayerRequestStore get(ServerLevel overworld) {
		return overworld.m_8895_().m_164861_(PlayerRequestStore::load, PlayerRequestStore::new, DATA_NAME);
	}

	public PlayerRequests getOrCreate(UUID playerUuid) {
		// A new entry gets the configured default trigger mode at creation, which is the same mode
		// the save method treats as having nothing to persist.
		return playerData.computeIfAbsent(playerUuid, id -> new PlayerRequests(BuildingGadgetsAE2RequestConfig.DEFAULT_TRIGGER_MODE.get()));
	}

	public boolean isEmpty() {
		return playerData.isEmpty();
	}

	public Set<Map.Entry<UUID, PlayerRequests>> allPlayerRequests() {
		// Returns the map's live entry view, so changes made through it or to its values alter the
		// stored state directly.
		return playerData.entrySet();
	}

	public static PlayerRequestStore load(CompoundTag tag) {
		PlayerRequestStore store = new PlayerRequestStore();
		CompoundTag playersTag = tag.m_128469_("players");
		for (String key : playersTag.m_128431_()) {
			try {
				// UUID.fromString throws IllegalArgumentException for a key that is not a UUID;
				// the catch skips only that player and keeps loading the rest.
				UUID uuid = UUID.fromString(key);
				CompoundTag playerTag = playersTag.m_128469_(key);
				PlayerRequests requests = PlayerRequests.load(playerTag, BuildingGadgetsAE2RequestConfig.DEFAULT_TRIGGER_MODE.get());
				store.playerData.put(uuid, requests);
			} catch (IllegalArgumentException ignored) {
				// skip malformed keys
			}
		}
		return store;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		CompoundTag playersTag = new CompoundTag();
		for (Map.Entry<UUID, PlayerRequests> entry : playerData.entrySet()) {
			PlayerRequests value = entry.getValue();
			// Skip players with no requests, default trigger mode and no overrides — nothing worth persisting
			if (value.requests.isEmpty()
					&& value.triggerMode == BuildingGadgetsAE2RequestConfig.DEFAULT_TRIGGER_MODE.get()
					&& value.openScreenOnRequestOverride == null
					&& value.craftPriorityOverride == null
					&& value.maxCpusPerRequestOverride == null
					&& value.ghostPreviewAlwaysShownOverride == null
					&& value.ghostPreviewEnabledOverride == null) {
				continue;
			}
			playersTag.m_128365_(entry.getKey().toString(), value.save());
		}
		tag.m_128365_("players", playersTag);
		return tag;
	}
}

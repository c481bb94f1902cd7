/*
 * Holds the ghost preview data last sent by the server, keyed by request id. handle replaces the
 * whole map on each packet and clear empties it. GhostPreviewRenderer reads isEmpty and allData
 * every frame.
 */
package com.valtatia.buildinggadgetsae2request.client;

import com.valtatia.buildinggadgetsae2request.network.GhostPreviewPacket;
import com.valtatia.buildinggadgetsae2request.request.GhostBlockEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Stores current request ghost preview data received from server. */
@OnlyIn(Dist.CLIENT)
public final class GhostPreviewClientCache {

    /**
     * status stays as the server's string; GhostPreviewRenderer.statusColor maps it to a box
     * color.
     */
    public static final class RequestGhostData {
        public final String status;
        public final List<GhostBlockEntry> entries;
        public final BlockPos min;
        public final BlockPos max;

        public RequestGhostData(String status, List<GhostBlockEntry> entries,
                                BlockPos min, BlockPos max) {
            this.status = status;
            this.entries = entries;
            this.min = min;
            this.max = max;
        }

        /**
         * A box needs both corners, so a single null corner means the request has no bounds.
         */
        public boolean hasBounds() { return min != null && max != null; }
    }

    private static Map<UUID, RequestGhostData> dataByRequest =
            Collections.emptyMap();

    private GhostPreviewClientCache() {}

    public static void handle(List<GhostPreviewPacket.RequestGhostView> requests) {
        Map<UUID, RequestGhostData> newData = new HashMap<>();
        for (GhostPreviewPacket.RequestGhostView rv : requests) {
            boolean hasBounds = rv.min != null && rv.max != null;
            // A view with no entries and no bounds would draw nothing, so it is dropped. This
            // keeps isEmpty true when nothing is visible.
            if (!rv.entries.isEmpty() || hasBounds) {
                newData.put(rv.requestId, new RequestGhostData(rv.status, rv.entries,
                        rv.min, rv.max));
            }
        }
        // A new map is swapped in rather than the old one being edited, so any request missing
        // from this packet disappears from the preview.
        dataByRequest = newData;
    }

    public static void clear() {
        dataByRequest = Collections.emptyMap();
    }

    /**
     * Returns a view of the current map. After the next handle or clear, a view already returned
     * still reflects the old map.
     */
    public static Collection<RequestGhostData> allData() {
        return dataByRequest.values();
    }

    public static boolean isEmpty() {
        return dataByRequest.isEmpty();
    }
}

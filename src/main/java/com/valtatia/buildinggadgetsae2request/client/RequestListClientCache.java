/*
 * Keeps the server's last request-list snapshot on the client as static fields. update overwrites
 * every field at once. GhostPreviewRenderer and other client code read the getters between
 * snapshots. Until the first snapshot arrives, the field initializers act as the values.
 */
package com.valtatia.buildinggadgetsae2request.client;

import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client-side cache of the server's current request list.
 */
public final class RequestListClientCache {

    /**
     * Before any snapshot: 0 used of 3, keybind trigger, preview enabled but shown only while
     * holding a gadget, and craft priority off and reported as not installed.
     */
    private static int usedCount = 0;
    private static int maxCount = 3;
    private static TriggerMode triggerMode = TriggerMode.KEYBIND;
    private static boolean openScreenOnRequest = true;
    private static boolean ghostPreviewAlwaysShown = false;
    private static boolean ghostPreviewEnabled = true;
    private static boolean craftPriorityEnabled = false;
    private static boolean craftPriorityInstalled = false;
    private static int craftPriority = 0;
    private static int maxCpusPerRequest = 0;
    /**
     * Starts as an immutable empty list, so lookups made before the first snapshot find nothing.
     */
    private static List<RequestListSnapshotPacket.RequestView> requests = Collections.emptyList();

    private RequestListClientCache() {}

    /**
     * Nothing is merged. Every argument replaces its field, so each snapshot must carry the full
     * state. The list reference is stored as passed.
     */
    public static void update(int used, int max, TriggerMode mode,
                              boolean openScreenOnReq, boolean ghostPreviewAlwaysShownIn, boolean ghostPreviewEnabledIn,
                              boolean craftPriorityEnabledIn, boolean craftPriorityInstalledIn, int craftPriorityIn,
                              int maxCpusPerRequestIn,
                              List<RequestListSnapshotPacket.RequestView> newRequests) {
        usedCount = used;
        maxCount = max;
        triggerMode = mode;
        openScreenOnRequest = openScreenOnReq;
        ghostPreviewAlwaysShown = ghostPreviewAlwaysShownIn;
        ghostPreviewEnabled = ghostPreviewEnabledIn;
        craftPriorityEnabled = craftPriorityEnabledIn;
        craftPriorityInstalled = craftPriorityInstalledIn;
        craftPriority = craftPriorityIn;
        maxCpusPerRequest = maxCpusPerRequestIn;
        requests = newRequests;
    }

    public static int getUsedCount() { return usedCount; }
    public static int getMaxCount() { return maxCount; }
    public static TriggerMode getTriggerMode() { return triggerMode; }
    public static boolean isOpenScreenOnRequest() { return openScreenOnRequest; }
    public static boolean isGhostPreviewAlwaysShown() { return ghostPreviewAlwaysShown; }
    public static boolean isCraftPriorityEnabled() { return craftPriorityEnabled; }
    public static boolean isCraftPriorityInstalled() { return craftPriorityInstalled; }
    public static boolean isGhostPreviewEnabled() { return ghostPreviewEnabled; }
    public static int getCraftPriority() { return craftPriority; }
    public static int getMaxCpusPerRequest() { return maxCpusPerRequest; }
    public static List<RequestListSnapshotPacket.RequestView> getRequests() { return requests; }

    /**
     * Finds an active request whose gadgetUuid matches, or null if none.
     * Returns the first match found.
     */
    public static RequestListSnapshotPacket.RequestView findActiveRequestForGadget(UUID gadgetUuid) {
        // A null id could never match, so null is returned without scanning.
        if (gadgetUuid == null) return null;
        // Scans in snapshot order and skips inactive requests. For example, with requests [A
        // inactive, B active, C active] all for one gadget, B is returned.
        for (RequestListSnapshotPacket.RequestView rv : requests) {
            if (rv.isActive() && gadgetUuid.equals(rv.gadgetUuid)) return rv;
        }
        return null;
    }

    /**
     * Checks if a gadget UUID has any active requests.
     */
    public static boolean hasActiveRequestForGadget(UUID gadgetUuid) {
        // Uses the same scan, so this is true exactly when findActiveRequestForGadget would return
        // a request.
        return findActiveRequestForGadget(gadgetUuid) != null;
    }
}

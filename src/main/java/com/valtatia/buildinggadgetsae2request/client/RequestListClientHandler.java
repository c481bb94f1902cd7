package com.valtatia.buildinggadgetsae2request.client;

import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Applies one request list snapshot. It caches the snapshot, optionally opens the request screen,
 * then notifies the current screen.
 */
@OnlyIn(Dist.CLIENT)
public final class RequestListClientHandler {

    private RequestListClientHandler() {}

    public static void handle(int used, int max, TriggerMode mode,
                              boolean openScreenOnRequest, boolean ghostPreviewAlwaysShown, boolean ghostPreviewEnabled,
                              boolean craftPriorityEnabled, boolean craftPriorityInstalled, int craftPriority,
                              int maxCpusPerRequest,
                              boolean forceOpen,
                              List<RequestListSnapshotPacket.RequestView> requests) {

        /* Update cache */
        RequestListClientCache.update(used, max, mode, openScreenOnRequest,
                ghostPreviewAlwaysShown, ghostPreviewEnabled, craftPriorityEnabled,
                craftPriorityInstalled, craftPriority, maxCpusPerRequest, requests);

        Minecraft mc = Minecraft.m_91087_();

        // forceOpen replaces any other open screen, but leaves an AE2RequestScreen that is already
        // shown in place.
        if (forceOpen) {
            /* Open the request screen unless it is already shown */
            Screen current = mc.f_91080_;
            if (!(current instanceof AE2RequestScreen)) {
                mc.m_91152_(new AE2RequestScreen());
            }
        }

        /* Notify open AE2RequestScreen, or refresh the craft cycle button on other screens. */
        Screen currentAfter = mc.f_91080_;
        // The screen is read again after the possible open, so a newly opened screen also gets
        // onSnapshotUpdated(). An AE2RequestScreen never gets the craft cycle button refresh.
        if (currentAfter instanceof AE2RequestScreen scr) {
            scr.onSnapshotUpdated();
        } else if (currentAfter instanceof ICraftCycleButtonRefreshable r) {
            r.buildinggadgetsae2request$refreshCraftCycleButton();
        }
    }
}

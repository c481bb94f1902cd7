package com.valtatia.buildinggadgetsae2request.client;

/** Implemented by screens that show the craft cycle (request/cancel) button. */
public interface ICraftCycleButtonRefreshable {
    /** Refreshes the craft cycle button. */
    void buildinggadgetsae2request$refreshCraftCycleButton();
}

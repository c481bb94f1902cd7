package com.valtatia.buildinggadgetsae2request.client;

/** Implemented by screens that show the craft CPU cycle button. */
public interface ICraftCycleButtonRefreshable {
    /** Refreshes the craft CPU cycle button. */
    void buildinggadgetsae2request$refreshCraftCycleButton();
}

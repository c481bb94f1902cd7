package com.valtatia.buildinggadgetsae2request.client;

/** Implemented by MaterialListGUI to refresh its AE2 stock display. */
public interface IAE2StockRefreshable {
    /**
     * Called after the stock cache has been updated, and only while a MaterialListGUI is open.
     */
    void buildinggadgetsae2request$refreshAE2Stock();
}

package com.valtatia.buildinggadgetsae2request.client;

/** Exposes a screen's entry list update to callers. */
public interface IEntryListRefreshable {
    /**
     * Lets code outside the screen trigger its entry list update.
     */
    void buildinggadgetsae2request$invokeUpdateEntries();
}

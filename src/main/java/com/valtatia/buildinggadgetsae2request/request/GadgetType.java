package com.valtatia.buildinggadgetsae2request.request;

/**
 * Kind of gadget a request came from.
 */
public enum GadgetType {
    /**
     * Saved by name; a name that no longer exists loads as COPY_PASTE.
     */
    BUILDING,
    EXCHANGE,
    COPY_PASTE
}

package com.valtatia.buildinggadgetsae2request.request;

/**
 * Kind of gadget a request came from.
 * Saved by name; a name that no longer exists loads as COPY_PASTE.
 */
public enum GadgetType {
    BUILDING,
    EXCHANGE,
    COPY_PASTE
}

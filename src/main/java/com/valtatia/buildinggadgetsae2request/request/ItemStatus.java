package com.valtatia.buildinggadgetsae2request.request;

/**
 * Per-item status of a request.
 * Saved by name; an unknown name loads as EXCLUDED_INSUFFICIENT, which is terminal.
 */
public enum ItemStatus {
    CALCULATING,
    QUEUED,
    IN_PROGRESS,
    /** Item finished (terminal). */
    DONE,
    /** Excluded: no craftable pattern (terminal). */
    EXCLUDED_NO_PATTERN,
    /** Excluded: insufficient stock (terminal). */
    EXCLUDED_INSUFFICIENT
}

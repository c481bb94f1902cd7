package com.valtatia.buildinggadgetsae2request.request;

/**
 * Request phase, persisted to NBT.
 */
public enum RequestStatus {
    /**
     * Saved by name; an unknown name loads as FAILED.
     */
    PENDING_CONFIRMATION,
    CALCULATING,
    QUEUED,
    IN_PROGRESS,
    DELIVERING,
    COMPLETED,
    CANCELLED,
    FAILED
}

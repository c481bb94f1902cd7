package com.valtatia.buildinggadgetsae2request.request;

/**
 * Request phase, persisted to NBT.
 * Saved by name; an unknown name loads as FAILED.
 */
public enum RequestStatus {
    PENDING_CONFIRMATION,
    CALCULATING,
    QUEUED,
    IN_PROGRESS,
    DELIVERING,
    COMPLETED,
    CANCELLED,
    FAILED
}

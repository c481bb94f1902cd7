package com.valtatia.buildinggadgetsae2request.request;

/**
 * Request trigger mode.
 * Sent by SetTriggerModePacket and applied through RequestService.setTriggerMode.
 */
public enum TriggerMode {
    KEYBIND,
    AUTO
}

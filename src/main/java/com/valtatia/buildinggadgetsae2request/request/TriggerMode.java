package com.valtatia.buildinggadgetsae2request.request;

/** Request trigger mode. */
public enum TriggerMode {
    /**
     * Sent by SetTriggerModePacket and applied through RequestService.setTriggerMode.
     */
    KEYBIND,
    AUTO
}

/*
 * Declares two key mappings, both active only in game and both under one category. The main mod
 * class adds register to the mod event bus on the client only.
 */
package com.valtatia.buildinggadgetsae2request.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

/**
 * Key bindings for AE2 request system.
 */
public final class KeyBindings {

    /**
     * Unbound by default; players assign the key in Controls settings.
     */
    public static final KeyMapping REQUEST_ACTION = new KeyMapping(
            "key.buildinggadgetsae2request.request_action",
            KeyConflictContext.IN_GAME,
            InputConstants.f_84822_,
            "key.categories.buildinggadgetsae2request"
    );

    /**
     * The default binding is Shift+G. ClientKeyHandler polls this mapping each client tick to
     * toggle the request screen.
     */
    public static final KeyMapping OPEN_REQUEST_SCREEN = new KeyMapping(
            "key.buildinggadgetsae2request.open_request_screen",
            KeyConflictContext.IN_GAME,
            KeyModifier.SHIFT,
            InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_G),
            "key.categories.buildinggadgetsae2request"
    );

    private KeyBindings() {}

    /**
     * Both mappings must be registered here; an unregistered mapping does not appear in Controls
     * and never reacts.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(REQUEST_ACTION);
        event.register(OPEN_REQUEST_SCREEN);
    }
}

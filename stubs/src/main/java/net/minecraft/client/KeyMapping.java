// Stand-in for Minecraft 1.20.1's KeyMapping (with Forge's constructors): a named key binding
// that is held down or clicked.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private final KeyModifier modifier;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Key key, String category) {
        this(name, context, null, key, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Key key,
                      String category) {
        this.name = name;
        this.modifier = modifier;
        this.key = key;
        // The conflict context and category only matter for the controls screen, which is not modelled.
    }

    /** isDown. */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick: true once per queued press. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host-only: holds or releases the key. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Host-only: one press (queues one consumeClick). */
    public void click() {
        clickCount++;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** The modifier the binding needs, null when none. */
    public KeyModifier getModifier() {
        return modifier;
    }
}

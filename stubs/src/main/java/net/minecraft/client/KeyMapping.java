// Stand-in for Minecraft 1.20.1's KeyMapping (with Forge's constructors): a key binding that is held
// down or clicked.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private boolean down;
    private int clickCount;

    // Forge's constructors. Nothing reads a mapping's name, key, modifier, conflict context or category (the host
    // holds and clicks the mapping itself), so none is kept.
    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Key key, String category) {
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Key key,
                      String category) {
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
}

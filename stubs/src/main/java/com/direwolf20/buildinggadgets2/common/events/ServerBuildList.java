// Stand-in for Building Gadgets 2's ServerBuildList: one queued build or exchange, placed over ticks.
package com.direwolf20.buildinggadgets2.common.events;

import com.direwolf20.buildinggadgets2.util.DimBlockPos;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import java.util.UUID;
import net.minecraft.world.level.Level;

public class ServerBuildList {
    public final Level level;
    /** States at world positions, placed in order. */
    public final ArrayList<StatePos> statePosList;
    public final boolean exchange;
    public final boolean needItems;
    public final boolean returnItems;
    public final UUID playerUUID;
    /** The gadget's bound access point when the build was queued; may be null. */
    public final DimBlockPos boundPos;
    /** Index of the next entry to place. */
    public int next;

    public ServerBuildList(Level level, ArrayList<StatePos> statePosList, boolean exchange, boolean needItems,
                           boolean returnItems, UUID playerUUID, DimBlockPos boundPos) {
        this.level = level;
        this.statePosList = statePosList;
        this.exchange = exchange;
        this.needItems = needItems;
        this.returnItems = returnItems;
        this.playerUUID = playerUUID;
        this.boundPos = boundPos;
    }

    public boolean isDone() {
        return next >= statePosList.size();
    }
}

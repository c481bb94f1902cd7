// Stand-in for Building Gadgets 2's BaseMode: a gadget mode that collects relative positions to build.
package com.direwolf20.buildinggadgets2.util.modes;

import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseMode {
    private static final List<BaseMode> ALL = List.of(new VerticalRow(), new Surface(), new CopyPasteMode("copy"), new CopyPasteMode("paste"));

    private final ResourceLocation id;

    protected BaseMode(String path) {
        this.id = new ResourceLocation("buildinggadgets2", path);
    }

    public ResourceLocation getId() {
        return id;
    }

    /** The mode with this id ("buildinggadgets2:surface"), or null. */
    public static BaseMode byId(String id) {
        for (BaseMode mode : ALL) if (mode.id.toString().equals(id)) return mode;
        return null;
    }

    /** Positions relative to start that this mode fills with state, seen from the hit side. */
    public abstract ArrayList<StatePos> collect(Direction hitSide, Player player, BlockPos start, BlockState state);
}

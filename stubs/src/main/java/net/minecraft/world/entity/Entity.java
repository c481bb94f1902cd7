// Stand-in for Minecraft 1.20.1's Entity: something in a level with a UUID and a block position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class Entity {
    protected Level level;
    private final UUID uuid;
    private BlockPos pos = BlockPos.f_121853_;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() { return level; }

    public UUID m_20148_() { return uuid; } // getUUID

    public void setPos(BlockPos pos) { this.pos = pos; }

    public BlockPos m_20183_() { return pos; } // blockPosition
}

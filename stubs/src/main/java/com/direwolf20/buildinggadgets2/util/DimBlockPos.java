// Stand-in for Building Gadgets 2's DimBlockPos: a block position in a given dimension.
package com.direwolf20.buildinggadgets2.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class DimBlockPos {
    public final ResourceKey<Level> levelKey;
    public final BlockPos blockPos;

    public DimBlockPos(ResourceKey<Level> levelKey, BlockPos blockPos) {
        this.levelKey = levelKey;
        this.blockPos = blockPos;
    }

    public DimBlockPos(CompoundTag tag) {
        this(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("level"))),
                NbtUtils.m_129239_(tag.m_128469_("pos")));
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("level", levelKey.m_135782_().toString());
        tag.m_128365_("pos", NbtUtils.m_129224_(blockPos));
        return tag;
    }

    public Level getLevel(MinecraftServer server) {
        return server.m_129880_(levelKey);
    }
}

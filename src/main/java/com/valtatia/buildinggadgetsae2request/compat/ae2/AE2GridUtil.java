/*
 * Follows a bound position to an AE2 wireless access point, from that to its grid, and from the
 * grid to its storage inventory, with each resolver building on the previous one. Any missing link
 * yields null rather than an exception, so callers must check every result.
 */
package com.valtatia.buildinggadgetsae2request.compat.ae2;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.storage.MEStorage;

import com.direwolf20.buildinggadgets2.util.DimBlockPos;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class AE2GridUtil {
    private AE2GridUtil() {
    }

    @Nullable
    public static IGrid resolveGrid(@Nullable DimBlockPos boundInventory, MinecraftServer server) {
        IWirelessAccessPoint accessPoint = resolveAccessPoint(boundInventory, server);
        if (accessPoint == null) {
            return null;
        }
        return accessPoint.getGrid();
    }

    @Nullable
    public static IWirelessAccessPoint resolveAccessPoint(@Nullable DimBlockPos boundInventory, MinecraftServer server) {
        if (boundInventory == null) {
            return null;
        }

        // The position carries its dimension, so the level is fetched through the server; if none
        // comes back, resolution stops here.
        Level level = boundInventory.getLevel(server);
        if (level == null) {
            return null;
        }

        BlockEntity blockEntity = level.m_7702_(boundInventory.blockPos);
        // Any other block entity at the position, or none at all, gives null.
        if (blockEntity instanceof IWirelessAccessPoint accessPoint) {
            return accessPoint;
        }

        return null;
    }

    @Nullable
    public static MEStorage resolveStorage(@Nullable DimBlockPos boundInventory, MinecraftServer server) {
        IGrid grid = resolveGrid(boundInventory, server);
        if (grid == null) {
            return null;
        }
        // Storage is read through the grid's storage service, so it reflects the whole network
        // rather than the access point alone.
        return grid.getStorageService().getInventory();
    }
}

// Stand-in for AE2 15's wireless access point block entity: placed in a level, it gives its grid.
package appeng.blockentity.networking;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class WirelessAccessPointBlockEntity extends BlockEntity implements IWirelessAccessPoint {
    private final Grid grid;

    public WirelessAccessPointBlockEntity(BlockPos pos, Grid grid) {
        super(pos);
        this.grid = grid;
    }

    @Override
    public Grid getGrid() {
        return grid;
    }
}

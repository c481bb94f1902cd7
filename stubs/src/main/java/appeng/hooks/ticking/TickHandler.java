// Stand-in for AE2 15's server tick hook: ticks every Grid at the END of each server tick.
package appeng.hooks.ticking;

import java.util.ArrayList;
import java.util.List;

import appeng.me.Grid;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ae2")
public final class TickHandler {
    private static final List<Grid> GRIDS = new ArrayList<>();

    public static void add(Grid grid) {
        GRIDS.add(grid);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (Grid grid : GRIDS) {
            grid.tick();
        }
    }
}

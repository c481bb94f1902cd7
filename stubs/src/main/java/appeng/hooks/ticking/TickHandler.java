// Stand-in for AE2 15's server tick hook: ticks every live Grid at the END of each server tick.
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

    private TickHandler() {
    }

    public static synchronized void add(Grid grid) {
        GRIDS.add(grid);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        List<Grid> live;
        synchronized (TickHandler.class) {
            GRIDS.removeIf(Grid::isDestroyed);
            live = new ArrayList<>(GRIDS);
        }
        for (Grid grid : live) {
            grid.tick();
        }
    }
}

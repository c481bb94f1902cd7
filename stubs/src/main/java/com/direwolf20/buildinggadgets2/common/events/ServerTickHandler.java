// Stand-in for Building Gadgets 2's ServerTickHandler: places queued builds a few blocks per server tick.
package com.direwolf20.buildinggadgets2.common.events;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetUtils;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "buildinggadgets2")
public class ServerTickHandler {
    public static final int BLOCKS_PER_TICK = 2;
    public static final HashMap<UUID, ServerBuildList> buildMap = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<ServerBuildList> it = buildMap.values().iterator();
        while (it.hasNext()) {
            ServerBuildList build = it.next();
            MinecraftServer server = ((ServerLevel) build.level).getServer();
            ServerPlayer player = server.m_6846_().m_11259_(build.playerUUID);
            // The owner went offline: the rest of the build is dropped.
            for (int n = 0; player != null && n < BLOCKS_PER_TICK && !build.isDone(); n++) {
                place(build, build.statePosList.get(build.next++), player, server);
            }
            if (player == null || build.isDone()) it.remove();
        }
    }

    /** Places one entry unless its spot does not fit the build or its item cannot be paid for. */
    private static void place(ServerBuildList build, StatePos sp, ServerPlayer player, MinecraftServer server) {
        Level level = build.level;
        BlockState old = level.getBlockState(sp.pos);
        if (build.exchange ? old.m_60795_() || old == sp.state : !old.m_60795_()) return;
        boolean pay = build.needItems && !player.m_7500_();
        ItemStack item = GadgetUtils.getItemForBlock(sp.state, level, sp.pos, player);
        if (pay && !item.m_41619_() && !BuildingUtils.takeOne(player, item) && !extractFromNetwork(build, item, player, server)) {
            return;
        }
        if (build.exchange && build.returnItems && !player.m_7500_()) {
            ItemStack back = GadgetUtils.getItemForBlock(old, level, sp.pos, player);
            if (!back.m_41619_()) player.m_150109_().add(back);
        }
        level.setBlock(sp.pos, sp.state);
    }

    /** Takes one item from the AE2 network of the access point the gadget is bound to. */
    private static boolean extractFromNetwork(ServerBuildList build, ItemStack item, ServerPlayer player, MinecraftServer server) {
        if (build.boundPos == null) return false;
        Level apLevel = build.boundPos.getLevel(server);
        if (apLevel == null || !(apLevel.m_7702_(build.boundPos.blockPos) instanceof IWirelessAccessPoint ap)) return false;
        IGrid grid = ap.getGrid();
        AEItemKey key = AEItemKey.of(item);
        if (grid == null || key == null) return false;
        return grid.getStorageService().getInventory().extract(key, 1, Actionable.MODULATE, IActionSource.ofPlayer(player, ap)) >= 1;
    }
}

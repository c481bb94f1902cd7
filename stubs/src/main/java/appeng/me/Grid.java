// Stand-in for AE2 15's Grid: an ME network with item storage, patterns and crafting CPUs, ticked by
// appeng.hooks.ticking.TickHandler on every server tick END.
package appeng.me;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appeng.api.config.Actionable;
import appeng.api.config.CpuSelectionMode;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.Pattern;
import appeng.hooks.ticking.TickHandler;
import appeng.me.cluster.CraftingCpu;
import appeng.me.service.CraftingService;
import appeng.me.service.StorageService;
import net.minecraft.world.item.ItemStack;

public class Grid implements IGrid {
    private final StorageService storage = new StorageService();
    private final CraftingService crafting = new CraftingService(storage);

    public Grid() {
        TickHandler.add(this);
    }

    @Override
    public StorageService getStorageService() {
        return storage;
    }

    @Override
    public CraftingService getCraftingService() {
        return crafting;
    }

    /** One crafting step turns the inputs (with their counts) into output.getCount() of output. */
    public void addPattern(ItemStack output, ItemStack... inputs) {
        List<GenericStack> in = new ArrayList<>();
        for (ItemStack input : inputs) {
            in.add(new GenericStack(AEItemKey.of(input), input.getCount()));
        }
        crafting.addPattern(new Pattern(AEItemKey.of(output), output.getCount(), List.copyOf(in)));
    }

    public CraftingCpu addCpu(CpuSelectionMode mode, String name) {
        return crafting.addCpu(mode, name);
    }

    /** Puts the whole stack into storage. */
    public void insert(ItemStack stack) {
        storage.insert(AEItemKey.of(stack), stack.getCount(), Actionable.MODULATE, null);
    }

    public long count(AEKey key) {
        return storage.count(key);
    }

    public Map<AEKey, Long> contents() {
        return storage.contents();
    }

    public void tick() {
        crafting.tick();
    }
}

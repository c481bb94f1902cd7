package com.valtatia.buildinggadgetsae2request.client;

import com.direwolf20.buildinggadgets2.client.screen.MaterialListGUI;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side handler for AE2 stock updates. Refreshes an open MaterialListGUI. */
@OnlyIn(Dist.CLIENT)
public final class MaterialListStockClientHandler {

    private MaterialListStockClientHandler() {}

    /**
     * The cache is updated even when no screen is open, so a GUI opened later reads current stock.
     * Each refresh needs the screen to be a MaterialListGUI; implementing the interface alone is
     * not enough.
     */
    public static void handle(Map<ItemStack, Long> stockByStack, boolean hasShortage) {
        /* Always update the cache first */
        MaterialListAE2StockCache.update(stockByStack, hasShortage);

        /* Only refresh GUI if MaterialListGUI is currently open */
        Screen current = Minecraft.m_91087_().f_91080_;
        if (current instanceof MaterialListGUI
                && current instanceof IAE2StockRefreshable refreshable) {
            refreshable.buildinggadgetsae2request$refreshAE2Stock();
        }

        /* Refresh craft cycle button */
        if (current instanceof MaterialListGUI
                && current instanceof ICraftCycleButtonRefreshable buttonRefreshable) {
            buttonRefreshable.buildinggadgetsae2request$refreshCraftCycleButton();
        }
    }
}

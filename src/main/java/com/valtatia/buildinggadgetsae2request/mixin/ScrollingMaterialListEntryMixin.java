/*
 * Rewrites each material list entry after its constructor so the shown count includes AE2 stock
 * from the client cache. It overwrites the shadowed available value, the amount text and the text
 * width, so the entry's own fields hold the combined figures.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import com.direwolf20.buildinggadgets2.client.screen.widgets.ScrollingMaterialList;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.valtatia.buildinggadgetsae2request.client.MaterialListAE2StockCache;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScrollingMaterialList.Entry.class)
public abstract class ScrollingMaterialListEntryMixin {

    /**
     * All three shadowed fields are replaced together, so widthAmount always matches the new
     * amount string.
     */
    @Shadow private int available;
    @Shadow private String amount;
    @Shadow private int widthAmount;

    @Inject(method = "<init>",
            at = @At("TAIL"))
    private void buildinggadgetsae2request$appendAE2Stock(ScrollingMaterialList parent, ItemStack item,
                                                          int required, int available, CallbackInfo ci) {
        long ae2Stock = MaterialListAE2StockCache.getStock(new ItemStackKey(item, true));
        // The sum is taken as a long and capped at Integer.MAX_VALUE, then clamped to
        // 0..required. Example: available 10, stock 50, required 32 gives 32, shown as
        // "32(50)/32".
        int combined = Mth.m_14045_((int) Math.min(available + ae2Stock, Integer.MAX_VALUE), 0, required);
        this.available = combined;
        // The brackets show the raw cached stock, not the clamped figure. With available 40, stock
        // 5 and required 32, the sum 45 clamps to 32 and the text reads "32(5)/32".
        this.amount = combined + "(" + ae2Stock + ")/" + required;
        this.widthAmount = Minecraft.m_91087_().f_91062_.m_92895_(this.amount);
    }
}

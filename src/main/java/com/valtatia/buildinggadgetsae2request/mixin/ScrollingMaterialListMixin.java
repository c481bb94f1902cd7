/*
 * Exposes the list widget's updateEntries through IEntryListRefreshable, which the material list
 * screen's refreshAE2Stock calls to rebuild the entries.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import com.direwolf20.buildinggadgets2.client.screen.widgets.ScrollingMaterialList;
import com.valtatia.buildinggadgetsae2request.client.IEntryListRefreshable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ScrollingMaterialList.class)
public abstract class ScrollingMaterialListMixin implements IEntryListRefreshable {

    @Override
    @Invoker("updateEntries")
    public abstract void buildinggadgetsae2request$invokeUpdateEntries();
}

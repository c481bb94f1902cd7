/*
 * Hooks the start of the building gadget's onAction on the server and offers the action to
 * RequestService.tryAutoIntercept. It passes the gadget stack, the BUILDING type, the position
 * from BaseGadget.getHitPos and a value read from the hit result. When the service reports an
 * intercept, setting the return value at HEAD stops the gadget's own action and the player's name
 * is logged. Otherwise onAction runs unchanged.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.common.items.GadgetBuilding;
import com.direwolf20.buildinggadgets2.util.context.ItemActionContext;
import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GadgetBuilding.class)
public abstract class GadgetBuildingMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * remap = false keeps the target name onAction as written, with no mapping lookup. cancellable
     * is required for the setReturnValue call below to end the method before its original body
     * runs.
     */
    @Inject(method = "onAction",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void buildinggadgetsae2request$interceptAutoRequest(ItemActionContext context,
                                                               CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        // 仅服务端处理
        if (context.level().m_5776_()) return;
        Player player = context.player();
        // A null player or any player that is not a ServerPlayer fails this pattern match, which
        // leaves onAction to run normally.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        boolean intercepted = RequestService.tryAutoIntercept(
                serverPlayer,
                context.stack(),
                GadgetType.BUILDING,
                BaseGadget.getHitPos(context),
                context.hitResult().m_82434_()
        );
        if (intercepted) {
            LOGGER.info("[BuildingGadgetsAE2Request] GadgetBuilding onAction intercepted by AUTO trigger mode for {}",
                    serverPlayer.m_36316_().getName());
            cir.setReturnValue(InteractionResultHolder.m_19098_(context.stack()));
        }
    }
}

/*
 * Hooks the start of the exchanger gadget's onAction on the server and offers the action to
 * RequestService.tryAutoIntercept. It passes the stack, the EXCHANGE type, the position from
 * BaseGadget.getHitPos and a value read from the hit result. A true result cancels the exchange,
 * returning a holder built from the same stack, and logs the player's name. Otherwise onAction
 * continues as normal.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.common.items.GadgetExchanger;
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

@Mixin(GadgetExchanger.class)
public abstract class GadgetExchangerMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * remap = false keeps the target name onAction unmapped. cancellable lets setReturnValue end
     * onAction before its original body runs.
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
        // A null or non-ServerPlayer player fails the match and returns, so the gadget acts as
        // usual.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        boolean intercepted = RequestService.tryAutoIntercept(
                serverPlayer,
                context.stack(),
                GadgetType.EXCHANGE,
                BaseGadget.getHitPos(context),
                context.hitResult().m_82434_()
        );
        if (intercepted) {
            LOGGER.info("[BuildingGadgetsAE2Request] GadgetExchanger onAction intercepted by AUTO trigger mode for {}",
                    serverPlayer.m_36316_().getName());
            cir.setReturnValue(InteractionResultHolder.m_19098_(context.stack()));
        }
    }
}

/*
 * Intercepts the copy-paste gadget's onAction on the server, but only when the gadget's stored
 * mode is paste. For such an action it first asks RequestService whether this gadget already has a
 * request in progress. If so, that GUI is reopened and the paste is cancelled. Otherwise the
 * action is offered to tryAutoIntercept with COPY_PASTE and a null last argument, and the paste is
 * cancelled only when that call returns true. Any other mode, a failed level check or a non-server
 * player leaves onAction untouched.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.common.items.GadgetCopyPaste;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.context.ItemActionContext;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GadgetCopyPaste.class)
public abstract class GadgetCopyPasteMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    @Inject(method = "onAction",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void buildinggadgetsae2request$interceptPaste(ItemActionContext context,
                                                          CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        if (context.level().m_5776_()) return;
        Player player = context.player();
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        ItemStack stack = context.stack();
        BaseMode mode = GadgetNBT.getMode(stack);
        // A null mode, or any mode id other than "paste", returns before RequestService is called,
        // so copy actions are never intercepted here.
        if (mode == null || !"paste".equals(mode.getId().m_135815_())) {
            return;
        }

        // The position is computed once and passed to both service calls, so the reopen check and
        // the auto intercept see the same target.
        BlockPos anchorAwarePos = BaseGadget.getHitPos(context);

        // 若该 gadget 已有进行中的请求，则重新打开 GUI 并取消原粘贴动作
        if (RequestService.reopenGuiIfActiveForGadget(serverPlayer, stack, GadgetType.COPY_PASTE, anchorAwarePos)) {
            cir.setReturnValue(InteractionResultHolder.m_19098_(stack));
            return;
        }

        boolean intercepted = RequestService.tryAutoIntercept(
                serverPlayer,
                stack,
                GadgetType.COPY_PASTE,
                anchorAwarePos,
                null
        );
        if (intercepted) {
            LOGGER.info("[BuildingGadgetsAE2Request] GadgetCopyPaste onAction intercepted by AUTO trigger mode for {}",
                    serverPlayer.m_36316_().getName());
            cir.setReturnValue(InteractionResultHolder.m_19098_(stack));
        }
    }
}

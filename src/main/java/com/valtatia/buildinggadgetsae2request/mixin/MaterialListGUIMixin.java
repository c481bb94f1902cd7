/*
 * Extends the material list screen with one request/cancel button and keeps it in step with two
 * client caches. On init it adds the button, reruns the screen's button layout, polls the server
 * for AE2 stock and the request list, then sets the button state. Each render counts frames, polls
 * again every twentieth call and refreshes the button. Pressing the button either cancels the
 * gadget's active request or asks for a craft of missing materials. It also implements a hook that
 * rebuilds the list entries while keeping the scroll position.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import com.direwolf20.buildinggadgets2.client.screen.MaterialListGUI;
import com.direwolf20.buildinggadgets2.client.screen.widgets.ScrollingMaterialList;
import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.valtatia.buildinggadgetsae2request.client.IAE2StockRefreshable;
import com.valtatia.buildinggadgetsae2request.client.ICraftCycleButtonRefreshable;
import com.valtatia.buildinggadgetsae2request.client.IEntryListRefreshable;
import com.valtatia.buildinggadgetsae2request.client.MaterialListAE2StockCache;
import com.valtatia.buildinggadgetsae2request.client.RequestListClientCache;
import com.valtatia.buildinggadgetsae2request.network.CancelRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;
import com.valtatia.buildinggadgetsae2request.network.OpenRequestScreenPacket;
import com.valtatia.buildinggadgetsae2request.network.RequestCraftPacket;
import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket;
import com.valtatia.buildinggadgetsae2request.network.RequestMaterialListStockPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MaterialListGUI.class)
public abstract class MaterialListGUIMixin extends Screen implements IAE2StockRefreshable, ICraftCycleButtonRefreshable {

    /**
     * Shadowed list widget of the target screen. refreshAE2Stock checks it for null before use.
     */
    @Shadow private ScrollingMaterialList scrollingList;
    /**
     * Null until init has run, and refreshCraftCycleButton returns early while it is null.
     */
    @Unique private Button buildinggadgetsae2request$requestButton;

    @Shadow public abstract int getWindowBottomY();

    /**
     * Counts render calls since the last poll and is reset to 0 each time it reaches the interval.
     */
    @Unique private int buildinggadgetsae2request$pollFrameCounter = 0;
    /**
     * The period is measured in render calls, not ticks or seconds, so the real polling rate
     * follows the frame rate.
     */
    @Unique private static final int BUILDINGGADGETSAE2REQUEST$POLL_FRAME_INTERVAL = 20;

    protected MaterialListGUIMixin(Component title) {
        super(title);
    }

    @Invoker("calculateButtonsWidthAndX")
    public abstract void buildinggadgetsae2request$invokeCalculateButtonsWidthAndX();

    @Inject(method = "init", at = @At("TAIL"))
    private void buildinggadgetsae2request$addRequestButton(CallbackInfo ci) {
        int buttonY = this.getWindowBottomY() - 26;
        Button requestButton = Button.m_253074_(
                Component.m_237115_("gui.buildinggadgetsae2request.request_button"),
                button -> buildinggadgetsae2request$onRequestButtonPressed()
        ).m_257505_(Tooltip.m_257550_(
                Component.m_237115_("gui.buildinggadgetsae2request.request_button_tooltip")
        )).m_252987_(0, buttonY, 20, 20).m_253136_();

        this.m_142416_(requestButton);
        this.buildinggadgetsae2request$requestButton = requestButton;

        // Runs after the button has been added. The immediate poll means the caches do not wait
        // for the first 20-frame interval.
        buildinggadgetsae2request$invokeCalculateButtonsWidthAndX();
        buildinggadgetsae2request$pollServer();

        // 根据客户端缓存初始化请求/取消按钮状态
        buildinggadgetsae2request$refreshCraftCycleButton();
    }

    /**
     * This method only sends the two packets. It neither waits for nor reads the replies.
     */
    @Unique
    private void buildinggadgetsae2request$pollServer() {
        NetworkHandler.CHANNEL.sendToServer(new RequestMaterialListStockPacket());
        NetworkHandler.CHANNEL.sendToServer(new OpenRequestScreenPacket());
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void buildinggadgetsae2request$periodicRefresh(GuiGraphics graphics, int mouseX, int mouseY,
                                                           float partialTick, CallbackInfo ci) {
        // Starting from 0, the 20th render raises the counter to 20, polls and resets it. Polls
        // therefore happen on renders 20, 40, 60 and so on, in addition to the one from init.
        buildinggadgetsae2request$pollFrameCounter++;
        if (buildinggadgetsae2request$pollFrameCounter >= BUILDINGGADGETSAE2REQUEST$POLL_FRAME_INTERVAL) {
            buildinggadgetsae2request$pollFrameCounter = 0;
            buildinggadgetsae2request$pollServer();
        }
        // 每帧根据客户端缓存刷新按钮状态
        buildinggadgetsae2request$refreshCraftCycleButton();
    }

    @Unique
    private static UUID buildinggadgetsae2request$currentGadgetUuid() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return null;
        ItemStack gadget = BaseGadget.getGadget(mc.f_91074_);
        if (gadget.m_41619_()) return null;
        return GadgetNBT.getUUID(gadget);
    }

    @Unique
    private void buildinggadgetsae2request$onRequestButtonPressed() {
        UUID gadgetUuid = buildinggadgetsae2request$currentGadgetUuid();
        RequestListSnapshotPacket.RequestView active =
                RequestListClientCache.findActiveRequestForGadget(gadgetUuid);
        // An active request takes priority, so cancel is sent even while materials are short. With
        // no active request and no shortage, the press sends nothing.
        if (active != null) {
            NetworkHandler.CHANNEL.sendToServer(new CancelRequestPacket(active.requestId));
        } else if (MaterialListAE2StockCache.hasShortage()) {
            NetworkHandler.CHANNEL.sendToServer(new RequestCraftPacket());
        }
    }

    @Override
    public void buildinggadgetsae2request$refreshAE2Stock() {
        if (scrollingList == null) return;
        // Read before the rebuild and written back after it. If the list does not implement
        // IEntryListRefreshable, nothing is rebuilt, but the same amount is still set.
        double savedScrollAmount = scrollingList.m_93517_();
        // 调用 updateEntries 重建条目，并保持原滚动位置
        if (scrollingList instanceof IEntryListRefreshable refreshable) {
            refreshable.buildinggadgetsae2request$invokeUpdateEntries();
        }
        scrollingList.m_93410_(savedScrollAmount);
    }

    @Override
    public void buildinggadgetsae2request$refreshCraftCycleButton() {
        if (buildinggadgetsae2request$requestButton == null) return;

        UUID gadgetUuid = buildinggadgetsae2request$currentGadgetUuid();
        boolean inProgress = RequestListClientCache.hasActiveRequestForGadget(gadgetUuid);
        boolean hasShortage = MaterialListAE2StockCache.hasShortage();

        String messageKey;
        String tooltipKey;
        boolean active;
        // Three states in priority order: an active request shows cancel, otherwise a shortage
        // shows request, otherwise a no-shortage label appears. The button is enabled only in the
        // first two states.
        if (inProgress) {
            messageKey = "gui.buildinggadgetsae2request.cancel_button";
            tooltipKey = "gui.buildinggadgetsae2request.cancel_button_tooltip";
            active = true;
        } else if (hasShortage) {
            messageKey = "gui.buildinggadgetsae2request.request_button";
            tooltipKey = "gui.buildinggadgetsae2request.request_button_tooltip";
            active = true;
        } else {
            messageKey = "gui.buildinggadgetsae2request.no_shortage_button";
            tooltipKey = "gui.buildinggadgetsae2request.no_shortage_button_tooltip";
            active = false;
        }

        buildinggadgetsae2request$requestButton.m_93666_(Component.m_237115_(messageKey));
        buildinggadgetsae2request$requestButton.m_257544_(Tooltip.m_257550_(Component.m_237115_(tooltipKey)));
        buildinggadgetsae2request$requestButton.f_93623_ = active;
    }
}

/*
 * Turns client input into request packets for the server. While the request key is active, a
 * use-item action on a supported gadget is cancelled and a StartRequestPacket is sent with the
 * gadget's anchor or the block being looked at. The open-screen key toggles AE2RequestScreen and
 * tells the server when the screen opens. GhostPreviewRenderer also uses isSupported to decide
 * which held gadgets count.
 */
package com.valtatia.buildinggadgetsae2request.client;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.common.items.GadgetBuilding;
import com.direwolf20.buildinggadgets2.common.items.GadgetCopyPaste;
import com.direwolf20.buildinggadgets2.common.items.GadgetExchanger;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.VectorHelper;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
import com.valtatia.buildinggadgetsae2request.BuildingGadgetsAE2RequestMod;
import com.valtatia.buildinggadgetsae2request.network.CloseRequestScreenPacket;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;
import com.valtatia.buildinggadgetsae2request.network.OpenRequestScreenPacket;
import com.valtatia.buildinggadgetsae2request.network.StartRequestPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side keybind handler for the AE2 request system.
 */
@Mod.EventBusSubscriber(modid = BuildingGadgetsAE2RequestMod.MODID, value = Dist.CLIENT)
public final class ClientKeyHandler {

    private ClientKeyHandler() {}

    /**
     * While the request key is held, a use-item action on a supported gadget is
     * cancelled and turned into a request for the anchor or the looked-at block.
     */
    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        // Only use-item actions are intercepted; attack and pick-block actions pass through
        // untouched.
        if (!event.isUseItem()) return;
        if (!KeyBindings.REQUEST_ACTION.m_90857_()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        ItemStack stack = BaseGadget.getGadget(mc.f_91074_);
        if (stack.m_41619_()) return;
        if (!isSupported(stack)) return;

        BlockPos pos;
        Direction face;

        // A set anchor wins over the crosshair. If the anchor differs from GadgetNBT.nullPos, its
        // position and stored side are used even when the player looks elsewhere.
        BlockPos anchor = GadgetNBT.getAnchorPos(stack);
        if (!anchor.equals(GadgetNBT.nullPos)) {
            pos = anchor;
            face = GadgetNBT.getAnchorSide(stack);
        } else {
            BlockHitResult hit = VectorHelper.getLookingAt(mc.f_91074_, stack);
            // When the ray hits no block, the method returns before cancelling, so the normal use
            // action still happens.
            if (hit.m_6662_() != HitResult.Type.BLOCK) return;
            pos = hit.m_82425_();
            face = hit.m_82434_();
        }

        // Cancelling stops the gadget from also running its own use action on this click. It only
        // happens once a position and face are known.
        event.setCanceled(true);
        NetworkHandler.CHANNEL.sendToServer(new StartRequestPacket(pos, face));
    }

    public static boolean isSupported(ItemStack stack) {
        if (stack.m_41720_() instanceof GadgetBuilding) return true;
        if (stack.m_41720_() instanceof GadgetExchanger) return true;
        // Copy-paste gadgets count only when the mode id's m_135815_ equals "paste". A null mode
        // or any other mode returns false.
        if (stack.m_41720_() instanceof GadgetCopyPaste) {
            BaseMode mode = GadgetNBT.getMode(stack);
            return mode != null && "paste".equals(mode.getId().m_135815_());
        }
        return false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The loop repeats until m_90859_ returns false, so several presses within one tick each
        // toggle the screen in turn.
        while (KeyBindings.OPEN_REQUEST_SCREEN.m_90859_()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) continue;
            Screen current = mc.f_91080_;
            // Each press toggles. An open AE2RequestScreen is closed by passing null to m_91152_,
            // a new screen is opened when no screen is shown, and any other open screen is left
            // alone.
            if (current instanceof AE2RequestScreen) {
                mc.m_91152_(null);
            } else if (current == null) {
                NetworkHandler.CHANNEL.sendToServer(new OpenRequestScreenPacket());
                mc.m_91152_(new AE2RequestScreen());
            }
        }
    }

    /** Tells the server that the request screen was closed. */
    public static void sendClose() {
        NetworkHandler.CHANNEL.sendToServer(new CloseRequestScreenPacket());
    }
}

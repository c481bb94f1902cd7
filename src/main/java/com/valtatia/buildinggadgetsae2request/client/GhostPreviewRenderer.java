/*
 * Draws the ghost preview in the world once per frame, after translucent blocks. Drawing requires
 * the master toggle in RequestListClientCache and data in GhostPreviewClientCache. It also
 * requires either always-shown mode or a held gadget that ClientKeyHandler.isSupported accepts.
 * Each ghost block state is rendered at its world position through an alpha-multiplying buffer,
 * and the buffers are flushed. Then a box from min to max, colored by status, is drawn for each
 * request that has bounds.
 */
package com.valtatia.buildinggadgetsae2request.client;

import com.direwolf20.buildinggadgets2.client.renderer.MyRenderMethods;
import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valtatia.buildinggadgetsae2request.BuildingGadgetsAE2RequestMod;
import com.valtatia.buildinggadgetsae2request.request.GhostBlockEntry;

import java.awt.Color;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders ghost block previews in the world for active requests.
 *
 * Respects the always-shown / held-only toggle from the snapshot packet.
 * Bounds boxes are drawn with BG2's MyRenderMethods, colored by request status.
 */
@Mod.EventBusSubscriber(modid = BuildingGadgetsAE2RequestMod.MODID,
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class GhostPreviewRenderer {

    /* Semi-transparent (0.5 alpha) ghost blocks */
    private static final float GHOST_ALPHA = 0.5f;

    private GhostPreviewRenderer() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for many stages; without this filter the preview would be drawn several
        // times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        /* Master toggle */
        if (!RequestListClientCache.isGhostPreviewEnabled()) return;
        if (GhostPreviewClientCache.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        /* Show only when always-shown ON, or holding a supported BG2 gadget */
        if (!RequestListClientCache.isGhostPreviewAlwaysShown()) {
            ItemStack gadget = BaseGadget.getGadget(player);
            // Unless the preview is always shown, it stays hidden when the player holds no gadget
            // or one that cannot make requests. Only building, exchanger, or copy-paste in paste
            // mode count.
            if (gadget.m_41619_() || !ClientKeyHandler.isSupported(gadget)) return;
        }

        PoseStack stack = event.getPoseStack();
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 camPos = camera.m_90583_();

        BlockRenderDispatcher dispatcher = mc.m_91289_();
        MultiBufferSource.BufferSource bufferSource =
                mc.m_91269_().m_110104_();
        /* Use BG2's MultiplyAlphaRenderTypeBuffer to apply semi-transparency. */
        MyRenderMethods.MultiplyAlphaRenderTypeBuffer alphaBuffer =
                new MyRenderMethods.MultiplyAlphaRenderTypeBuffer(bufferSource, GHOST_ALPHA);

        stack.m_85836_();
        // Shifting the origin by minus the camera position lets each block below be placed by its
        // plain world coordinates.
        stack.m_85837_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);

        /* Render all ghost blocks in active requests */
        for (GhostPreviewClientCache.RequestGhostData data : GhostPreviewClientCache.allData()) {
            for (GhostBlockEntry entry : data.entries) {
                BlockState state = entry.state;
                // Null states, and states for which m_60795_ is true, are skipped.
                if (state == null || state.m_60795_()) continue;

                // Each block gets its own push and pop, so the translation to its position does
                // not build up across entries.
                stack.m_85836_();
                stack.m_252880_(entry.worldPos.m_123341_(), entry.worldPos.m_123342_(), entry.worldPos.m_123343_());
                // Passing alphaBuffer instead of bufferSource is what scales every block's alpha
                // to GHOST_ALPHA.
                dispatcher.m_110912_(state, stack, alphaBuffer, 15728880, OverlayTexture.f_118083_);
                stack.m_85849_();
            }
        }
        /* Flush the buffered ghost blocks */
        bufferSource.m_109911_();

        /* Render bounds boxes using BG2's MyRenderMethods, colored by request status */
        for (GhostPreviewClientCache.RequestGhostData data : GhostPreviewClientCache.allData()) {
            if (!data.hasBounds()) continue;
            Color color = statusColor(data.status);
            // The boxes use the same camera-relative pose, so data.min and data.max are taken as
            // world block positions.
            MyRenderMethods.renderCopy(stack, data.min, data.max, color);
        }

        // Matches the push made before the camera translation, returning the pose stack to the
        // state the event supplied.
        stack.m_85849_();
    }

    /**
     * CALCULATING and DELIVERING share the same yellow (255, 255, 85). A null status, or any
     * string not listed, gives white.
     */
    private static Color statusColor(String status) {
        if (status == null) return Color.WHITE;
        switch (status) {
            case "PENDING_CONFIRMATION": return new Color(255, 170, 0);
            case "CALCULATING":         return new Color(255, 255, 85);
            case "QUEUED":              return new Color(102, 204, 255);
            case "IN_PROGRESS":         return new Color(204, 102, 255);
            case "DELIVERING":          return new Color(255, 255, 85);
            default:                    return Color.WHITE;
        }
    }
}

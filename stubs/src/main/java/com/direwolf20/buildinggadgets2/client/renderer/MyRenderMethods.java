// Stand-in for Building Gadgets 2's MyRenderMethods: render helpers; here they record what was drawn.
package com.direwolf20.buildinggadgets2.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;

public class MyRenderMethods {
    /** Host-only: how many boxes renderCopy drew, and the last one ("min -> max color"). */
    public static int renderCopyCalls;
    public static String lastRenderCopy;

    /** Draws the outline box from start to end (the copy area) in the given colour. */
    public static void renderCopy(PoseStack poseStack, BlockPos start, BlockPos end, Color color) {
        renderCopyCalls++;
        lastRenderCopy = start + " -> " + end + " #" + Integer.toHexString(color.getRGB());
    }

    /** A buffer source whose vertices get their alpha multiplied by alpha; the stand-in block renderer only
     *  records blocks, so there are no vertices and nothing of it is kept. */
    public static class MultiplyAlphaRenderTypeBuffer implements MultiBufferSource {
        public MultiplyAlphaRenderTypeBuffer(MultiBufferSource inner, float alpha) {
        }
    }
}

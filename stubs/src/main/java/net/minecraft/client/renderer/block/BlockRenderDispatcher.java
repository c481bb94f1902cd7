// Stand-in for Minecraft 1.20.1's BlockRenderDispatcher: records each block it is asked to render.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** One rendered block: its state and the pose stack's translation at that moment. */
    public record Rendered(BlockState state, double x, double y, double z) {}

    /** Host-only: blocks rendered since the last clear (Minecraft.renderFrame clears it per frame). */
    public final List<Rendered> rendered = new ArrayList<>();

    /** renderSingleBlock. */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        double[] t = pose.translation();
        rendered.add(new Rendered(state, t[0], t[1], t[2]));
    }
}

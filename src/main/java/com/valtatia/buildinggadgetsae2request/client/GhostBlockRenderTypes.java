/*
 * Defines one static RenderType, GHOST_BLOCK, drawn as quads. Extending RenderType lets the
 * initializer refer to the nested CompositeState without qualifying it.
 */
package com.valtatia.buildinggadgetsae2request.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Custom RenderType for ghost block preview. */
@OnlyIn(Dist.CLIENT)
public final class GhostBlockRenderTypes extends RenderType {

    /**
     * The constructor always throws after calling super, so the class can never be instantiated
     * and only the static field is used.
     */
    private GhostBlockRenderTypes(String pName, VertexFormat pFormat, VertexFormat.Mode pMode, int pBufferSize, boolean pAffectsCrumbling, boolean pSortOnUpload, Runnable pSetupState, Runnable pClearState) {
        super(pName, pFormat, pMode, pBufferSize, pAffectsCrumbling, pSortOnUpload, pSetupState, pClearState);
        throw new UnsupportedOperationException("GhostBlockRenderTypes must not be instantiated");
    }

    /**
     * By the constructor's parameter order, the 256 is the buffer size, and the two false flags
     * turn off crumbling and sort-on-upload.
     */
    public static final RenderType GHOST_BLOCK = RenderType.m_173215_(
            "buildinggadgetsae2request_ghost_block",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            false,
            CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173104_)
                    .m_110685_(RenderStateShard.f_110139_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110663_(RenderStateShard.f_110113_)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110691_(false)
    );
}

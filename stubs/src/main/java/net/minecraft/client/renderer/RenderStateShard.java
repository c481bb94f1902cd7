// Stand-in for Minecraft 1.20.1's RenderStateShard: named pieces of GL state a RenderType is made of. Nothing
// is drawn with them here, so a shard carries nothing.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    /** POSITION_COLOR_SHADER. */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard();
    /** TRANSLUCENT_TRANSPARENCY. */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard();
    /** NO_CULL. */
    protected static final CullStateShard f_110110_ = new CullStateShard();
    /** LEQUAL_DEPTH_TEST. */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard();
    /** COLOR_WRITE: colour on, depth off. */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard();

    public static class ShaderStateShard extends RenderStateShard {
    }

    public static class TransparencyStateShard extends RenderStateShard {
    }

    public static class CullStateShard extends RenderStateShard {
    }

    public static class DepthTestStateShard extends RenderStateShard {
    }

    public static class WriteMaskStateShard extends RenderStateShard {
    }
}

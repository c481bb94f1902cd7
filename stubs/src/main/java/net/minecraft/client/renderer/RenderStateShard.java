// Stand-in for Minecraft 1.20.1's RenderStateShard: named pieces of GL state a RenderType is made of.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected final String name;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    /** POSITION_COLOR_SHADER. */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    /** TRANSLUCENT_TRANSPARENCY. */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    /** NO_CULL. */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** LEQUAL_DEPTH_TEST. */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=");
    /** COLOR_WRITE: colour on, depth off. */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shader) {
            super("shader[" + shader + "]", () -> {}, () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super("cull[" + cull + "]", () -> {}, () -> {});
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) {
            super("depth_test[" + function + "]", () -> {}, () -> {});
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask[color=" + color + ",depth=" + depth + "]", () -> {}, () -> {});
        }
    }
}

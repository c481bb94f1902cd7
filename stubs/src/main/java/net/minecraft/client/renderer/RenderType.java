// Stand-in for Minecraft 1.20.1's RenderType: a vertex format, primitive mode and set of state shards. Nothing is
// drawn with a render type here (the mod's ghost type is never used), so what it is made of is not kept.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
    }

    /** create (public through Forge's access transformer). */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {};
    }

    public static final class CompositeState {
        private CompositeState() {}

        /** builder. */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }
    }

    public static final class CompositeStateBuilder {
        private CompositeStateBuilder() {}

        /** setShaderState. */
        public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
            return this;
        }

        /** setTransparencyState. */
        public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
            return this;
        }

        /** setCullState. */
        public CompositeStateBuilder m_110661_(CullStateShard shard) {
            return this;
        }

        /** setDepthTestState. */
        public CompositeStateBuilder m_110663_(DepthTestStateShard shard) {
            return this;
        }

        /** setWriteMaskState. */
        public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
            return this;
        }

        /** createCompositeState. */
        public CompositeState m_110691_(boolean outline) {
            return new CompositeState();
        }
    }
}

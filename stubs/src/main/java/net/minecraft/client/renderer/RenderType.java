// Stand-in for Minecraft 1.20.1's RenderType: a vertex format, primitive mode and set of state shards.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** create (public through Forge's access transformer). */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    /** Host-only: the shards a created type was built from (empty for a directly constructed one). */
    public List<RenderStateShard> shards() {
        return List.of();
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }

        @Override
        public List<RenderStateShard> shards() {
            return state.shards;
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = List.copyOf(shards);
        }

        /** builder. */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }
    }

    public static final class CompositeStateBuilder {
        private final List<RenderStateShard> shards = new ArrayList<>();

        private CompositeStateBuilder() {}

        /** setShaderState. */
        public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
            shards.add(shard);
            return this;
        }

        /** setTransparencyState. */
        public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
            shards.add(shard);
            return this;
        }

        /** setCullState. */
        public CompositeStateBuilder m_110661_(CullStateShard shard) {
            shards.add(shard);
            return this;
        }

        /** setDepthTestState. */
        public CompositeStateBuilder m_110663_(DepthTestStateShard shard) {
            shards.add(shard);
            return this;
        }

        /** setWriteMaskState. */
        public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
            shards.add(shard);
            return this;
        }

        /** createCompositeState; the outline flag is not modelled. */
        public CompositeState m_110691_(boolean outline) {
            return new CompositeState(shards);
        }
    }
}

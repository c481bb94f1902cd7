// Stand-in for Minecraft 1.20.1's MultiBufferSource: where render calls send their vertices; here a marker
// (the stand-in block renderer only records blocks, so no vertices are made).
package net.minecraft.client.renderer;

public interface MultiBufferSource {

    /** The frame's buffer source. */
    class BufferSource implements MultiBufferSource {
        /** endBatch: nothing is buffered, so nothing is drawn. */
        public void m_109911_() {
        }
    }
}

// Stand-in for Minecraft 1.20.1's MultiBufferSource: where render calls send their vertices; here a marker.
package net.minecraft.client.renderer;

public interface MultiBufferSource {

    /** The frame's buffer source; counts how often it was flushed. */
    class BufferSource implements MultiBufferSource {
        /** Host-only: number of endBatch calls. */
        public int batchesEnded;

        /** endBatch. */
        public void m_109911_() {
            batchesEnded++;
        }
    }
}

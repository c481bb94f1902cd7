/*
 * Sends server-to-client snapshots of requests as ghost-block data and hands the decoded list to
 * the client preview cache. encode flattens each RequestGhostView into a fixed sequence of fields,
 * and decode rebuilds it in exactly that order, so a new field must be added to both at the same
 * point. Block states travel as integer ids from Block.f_49791_ rather than in full. handle only
 * acts on the client dist.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.valtatia.buildinggadgetsae2request.client.GhostPreviewClientCache;
import com.valtatia.buildinggadgetsae2request.request.GhostBlockEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent server -> client: list of crafting requests to render as ghost blocks.
 * Each request contains its UUID, status, optional bounds, and GhostBlockEntry list.
 */
public class GhostPreviewPacket {

    /**
     * This is a plain holder for one request's preview. entries is stored as given, and min and
     * max are both null when a request has no bounds.
     */
    public static final class RequestGhostView {
        public final UUID requestId;
        public final String status;
        public final List<GhostBlockEntry> entries;
        public final BlockPos min;
        public final BlockPos max;

        public RequestGhostView(UUID requestId, String status, List<GhostBlockEntry> entries,
                                BlockPos min, BlockPos max) {
            this.requestId = requestId;
            this.status = status;
            this.entries = entries;
            this.min = min;
            this.max = max;
        }
    }

    private final List<RequestGhostView> requests;

    public GhostPreviewPacket(List<RequestGhostView> requests) {
        this.requests = requests;
    }

    public static void encode(GhostPreviewPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.requests.size());
        for (RequestGhostView view : msg.requests) {
            buf.m_130077_(view.requestId);
            buf.m_130070_(view.status);
            // Bounds are sent only when both corners exist. A view with min set but max null is
            // written as having no bounds, and it decodes with both corners null.
            boolean hasBounds = view.min != null && view.max != null;
            buf.writeBoolean(hasBounds);
            if (hasBounds) {
                buf.m_130064_(view.min);
                buf.m_130064_(view.max);
            }
            buf.m_130130_(view.entries.size());
            for (GhostBlockEntry entry : view.entries) {
                buf.m_130064_(entry.worldPos);
                // Each entry becomes a position plus a state id, so the receiving side must map
                // the same ids to the same states.
                buf.m_130130_(Block.f_49791_.m_7447_(entry.state));
            }
        }
    }

    public static GhostPreviewPacket decode(FriendlyByteBuf buf) {
        int requestCount = buf.m_130242_();
        List<RequestGhostView> requests = new ArrayList<>(requestCount);
        for (int i = 0; i < requestCount; i++) {
            UUID requestId = buf.m_130259_();
            String status = buf.m_130277_();
            boolean hasBounds = buf.readBoolean();
            BlockPos min = null;
            BlockPos max = null;
            if (hasBounds) {
                min = buf.m_130135_();
                max = buf.m_130135_();
            }
            int entryCount = buf.m_130242_();
            List<GhostBlockEntry> entries = new ArrayList<>(entryCount);
            for (int j = 0; j < entryCount; j++) {
                BlockPos pos = buf.m_130135_();
                int stateId = buf.m_130242_();
                BlockState state = Block.f_49791_.m_7942_(stateId);
                // When the id cannot be mapped, the entry is still kept but gets the fixed state
                // from Blocks.f_50016_. This keeps the list length equal to the count that was
                // sent.
                if (state == null) {
                    state = Blocks.f_50016_.m_49966_();
                }
                entries.add(new GhostBlockEntry(pos, state));
            }
            requests.add(new RequestGhostView(requestId, status, entries, min, max));
        }
        return new GhostPreviewPacket(requests);
    }

    public static void handle(GhostPreviewPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor runs the inner lambda only on the client dist. The supplier-of-runnable
        // nesting keeps GhostPreviewClientCache from being referenced on the other side.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> GhostPreviewClientCache.handle(msg.requests)
        ));
        context.setPacketHandled(true);
    }
}

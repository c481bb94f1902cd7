// Stand-in for Forge's SimpleChannel: in-JVM messages, really encoded into and decoded from a FriendlyByteBuf
// (varint registration index first), then handled on the other side.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void encode(Object message, FriendlyByteBuf buf) {
            encoder.accept(type.cast(message), buf);
        }

        void decodeAndHandle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            M message = decoder.apply(buf);
            handler.accept(message, () -> context);
        }
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        Registration<M> r = new Registration<>(index, messageType, encoder, decoder, messageConsumer);
        if (byIndex.putIfAbsent(index, r) != null) {
            throw new IllegalArgumentException(name + ": message index " + index + " registered twice");
        }
        byClass.put(messageType, r);
    }

    // Client to server: handled with the ServerPlayer of the client's player as sender; dropped when that
    // player is not on the running server (no connection).
    public <M> void sendToServer(M message) {
        // Unlike Forge, no connection is used: the sender is found on the integrated server in
        // this JVM by the client player's UUID, and the handler runs before this call returns.
        Minecraft mc = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (mc == null || mc.f_91074_ == null || server == null) return;
        ServerPlayer sender = server.m_6846_().m_11259_(mc.f_91074_.m_20148_());
        if (sender != null) deliver(message, sender);
    }

    // Server to client: delivered only when the target player is the client's player.
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer clientPlayer = mc == null ? null : mc.f_91074_;
        if (target.target instanceof ServerPlayer player && clientPlayer != null
                && clientPlayer.m_20148_().equals(player.m_20148_())) {
            deliver(message, null);
        }
    }

    /**
     * Encoding, decoding and handling all happen at once on the calling thread, so the receiving
     * side's handler has finished when send or sendToServer returns; in Forge it runs later on the
     * receiving side.
     */
    private void deliver(Object message, ServerPlayer sender) {
        Registration<?> out = byClass.get(message.getClass());
        if (out == null) {
            throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(out.index());
        out.encode(message, buf);
        Registration<?> in = byIndex.get(buf.m_130242_());
        in.decodeAndHandle(buf, new NetworkEvent.Context(sender));
    }
}

// Stand-in for Forge's NetworkEvent: its Context is what a message handler gets on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        // sender: the sending ServerPlayer for client-to-server messages, null for server-to-client ones.
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        // Client and server share one thread here, so the work runs at once.
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public ServerPlayer getSender() {
            return sender;
        }

        // Handling is not tracked: every message is handled once, at once.
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}

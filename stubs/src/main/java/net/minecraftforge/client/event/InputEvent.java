// Stand-in for Forge's InputEvent: client input events, here the use-item / attack key triggering.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    // Cancelling it stops the vanilla action (e.g. using the held item).
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean useItem;

        public InteractionKeyMappingTriggered(boolean useItem) {
            this.useItem = useItem;
        }

        public boolean isUseItem() {
            return useItem;
        }
    }
}

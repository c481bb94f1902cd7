// Stand-in for AE2 15's IActionSource: who performs a grid action, a player (through a host) or a machine.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    Optional<Player> player();

    Optional<IActionHost> machine();

    static IActionSource ofPlayer(Player player, IActionHost host) {
        return new Source(player, host);
    }

    static IActionSource ofMachine(IActionHost host) {
        return new Source(null, host);
    }

    /** The one implementation: a player (may be null) and the host it acts through. */
    record Source(Player who, IActionHost host) implements IActionSource {
        @Override
        public Optional<Player> player() {
            return Optional.ofNullable(who);
        }

        @Override
        public Optional<IActionHost> machine() {
            return Optional.ofNullable(host);
        }
    }
}

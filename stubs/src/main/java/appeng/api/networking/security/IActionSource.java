// Stand-in for AE2 15's IActionSource: who performs a grid action, a player (through a host) or a machine.
package appeng.api.networking.security;

import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    static IActionSource ofPlayer(Player player, IActionHost host) {
        return new Source(player, host);
    }

    static IActionSource ofMachine(IActionHost host) {
        return new Source(null, host);
    }

    /** The one implementation: a player (null for a machine) and the host it acts through. */
    record Source(Player player, IActionHost host) implements IActionSource {
    }
}

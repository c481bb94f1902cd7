// Stand-in for AE2 15's IActionHost: something (a machine, an access point) that acts on a grid.
package appeng.api.networking.security;

public interface IActionHost {
}

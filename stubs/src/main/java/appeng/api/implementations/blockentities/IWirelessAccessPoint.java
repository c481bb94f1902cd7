// Stand-in for AE2 15's IWirelessAccessPoint: a block entity that gives access to an ME grid.
package appeng.api.implementations.blockentities;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionHost;

public interface IWirelessAccessPoint extends IActionHost {
    /** Null when the access point is not connected to a grid. */
    IGrid getGrid();
}

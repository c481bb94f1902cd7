// Stand-in for AE2 15's mod class: marks the "ae2" mod; its grids tick through appeng.hooks.ticking.TickHandler.
package appeng.core;

import net.minecraftforge.fml.common.Mod;

@Mod("ae2")
public class AppEng {
}

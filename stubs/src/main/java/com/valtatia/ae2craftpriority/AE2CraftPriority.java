// Stand-in for the AE2 Crafting Priority mod class: marks the optional "ae2craftpriority" mod.
package com.valtatia.ae2craftpriority;

import net.minecraftforge.fml.common.Mod;

@Mod("ae2craftpriority")
public class AE2CraftPriority {
}

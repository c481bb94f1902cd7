// Stand-in for Forge's Dist: the physical side. The stand-in host always runs as CLIENT (integrated server).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}

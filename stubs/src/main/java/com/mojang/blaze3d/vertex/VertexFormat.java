// Stand-in for blaze3d's VertexFormat: a vertex layout and its primitive modes (nothing is drawn with one here).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}

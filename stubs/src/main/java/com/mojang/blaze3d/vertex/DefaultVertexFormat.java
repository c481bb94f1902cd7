// Stand-in for blaze3d's DefaultVertexFormat: the shared vertex formats.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR. */
    public static final VertexFormat f_85815_ = new VertexFormat();
}

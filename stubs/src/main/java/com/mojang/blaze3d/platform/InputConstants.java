// Stand-in for blaze3d's InputConstants: input keys identified by type and code.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** UNKNOWN: the unbound key. */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    public enum Type {
        KEYSYM;

        /** getOrCreate(code): the key of this type and code (keys are values). */
        public Key m_84895_(int code) {
            return new Key(this, code);
        }
    }

    public record Key(Type type, int value) {
    }
}

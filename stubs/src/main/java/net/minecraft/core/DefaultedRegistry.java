// Stand-in for Minecraft 1.20.1's DefaultedRegistry: a Registry whose get returns a default value for unknown ids.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}

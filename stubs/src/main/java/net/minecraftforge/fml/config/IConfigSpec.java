// Stand-in for Forge's IConfigSpec: a config layout the host can fill from a file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    // Host-only: reset every value to its default, then read the TOML file when it exists.
    void load(Path file);
}

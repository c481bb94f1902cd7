// Stand-in for Forge's ModLoadingContext: registration calls made while a mod is being constructed.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import standin.Mods;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModLoadingContext() {}

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    // Keeps the spec for the mod being constructed; the host fills it from <gameDir>/config/<modid>-<type>.toml.
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        Mods.addConfig(new ModConfig(type, spec, Mods.active()));
    }
}

// Stand-in for Forge's ModConfig: one registered config (type, spec, owning mod) and its file name.
package net.minecraftforge.fml.config;

import java.util.Locale;

public class ModConfig {
    public enum Type { COMMON }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    // e.g. "buildinggadgetsae2request-common.toml"
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }
}

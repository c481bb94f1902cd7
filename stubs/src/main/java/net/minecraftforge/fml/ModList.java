// Stand-in for Forge's ModList: answers which mod ids the host loaded (see standin.Mods).
package net.minecraftforge.fml;

import standin.Mods;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return Mods.isLoaded(modId);
    }
}

// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being constructed its own mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import standin.Mods;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(Mods.bus(Mods.active()));
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}

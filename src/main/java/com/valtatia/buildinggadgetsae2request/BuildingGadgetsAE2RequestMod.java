package com.valtatia.buildinggadgetsae2request;

import com.valtatia.buildinggadgetsae2request.client.KeyBindings;
import com.valtatia.buildinggadgetsae2request.compat.ae2craftpriority.AE2CraftPriorityCompat;
import com.valtatia.buildinggadgetsae2request.config.BuildingGadgetsAE2RequestConfig;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Main mod class.
 *
 * Registers the network channel and common config, and enables the
 * AE2 Craft Priority compat when that mod is loaded.
 */
@Mod(BuildingGadgetsAE2RequestMod.MODID)
public class BuildingGadgetsAE2RequestMod {
    public static final String MODID = "buildinggadgetsae2request";

    /**
     * The channel and the common config are set up before the optional compat hook runs.
     */
    public BuildingGadgetsAE2RequestMod() {
        NetworkHandler.register();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, BuildingGadgetsAE2RequestConfig.SPEC);
        // Key mappings exist on the client only; a dedicated server never loads KeyBindings.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FMLJavaModLoadingContext.get().getModEventBus().addListener(KeyBindings::register));

        // The compat hook runs only when the ae2craftpriority mod is loaded, so its code is never
        // reached otherwise.
        if (ModList.get().isLoaded(AE2CraftPriorityCompat.MOD_ID)) {
            AE2CraftPriorityCompat.init();
        }
    }
}

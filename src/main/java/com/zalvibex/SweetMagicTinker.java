/*
 * Hooks the mod into Forge at load: the constructor attaches the four deferred registers of
 * ModFluids (fluid types, fluids, blocks and items) to the mod event bus, so Forge creates their
 * entries during its registry events, and then registers the common config spec.
 */
package com.zalvibex;

import com.zalvibex.config.SweetMagicTinkerConfig;
import com.zalvibex.fluid.ModFluids;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("sweetmagictinker")
public class SweetMagicTinker {
    public SweetMagicTinker() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModFluids.FLUID_TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModFluids.BLOCKS.register(modEventBus);
        ModFluids.ITEMS.register(modEventBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SweetMagicTinkerConfig.COMMON_SPEC);
    }
}

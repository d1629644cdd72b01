package com.zalvibex;

import com.zalvibex.config.SweetMagicTinkerConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("sweetmagictinker")
public class SweetMagicTinker {
    public SweetMagicTinker() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SweetMagicTinkerConfig.COMMON_SPEC);
    }
}

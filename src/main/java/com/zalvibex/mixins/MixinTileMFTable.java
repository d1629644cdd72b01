/*
 * Skips TileMFTable.smeltItem while the fuel slot holds a stack that TinkerMFTool.canHandle
 * accepts, so no smelting step runs with it; for any other fuel the original method runs.
 */
package com.zalvibex.mixins;

import com.zalvibex.compat.TinkerMFTool;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sweetmagic.init.tile.sm.TileMFTable;

@Mixin(value = TileMFTable.class, remap = false)
public abstract class MixinTileMFTable {

    @Shadow
    public abstract ItemStack getFuelItem();

    @Inject(method = "smeltItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void sweetmagictinker$skipTinkerMFToolFuel(CallbackInfo ci) {
        if (TinkerMFTool.canHandle(this.getFuelItem())) {
            ci.cancel();
        }
    }
}

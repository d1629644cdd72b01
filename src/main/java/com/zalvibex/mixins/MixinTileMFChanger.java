/*
 * Stops TileMFChanger from converting input while any input slot holds a stack that
 * TinkerMFTool.canHandle accepts. changeMF is answered false at its head before it touches any
 * slot. If no slot matches, the original method runs unchanged.
 */
package com.zalvibex.mixins;

import com.zalvibex.compat.TinkerMFTool;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sweetmagic.init.tile.sm.TileMFChanger;

@Mixin(value = TileMFChanger.class, remap = false)
public abstract class MixinTileMFChanger {

    @Shadow
    public abstract int getInvSize();

    @Shadow
    public abstract ItemStack getInputItem(int slot);

    @Inject(method = "changeMF", at = @At("HEAD"), cancellable = true, remap = false)
    private void sweetmagictinker$skipTinkerMFTools(CallbackInfoReturnable<Boolean> cir) {
        // Scans slots 0 to getInvSize() - 1, and the first match ends the scan.
        for (int slot = 0; slot < this.getInvSize(); slot++) {
            if (TinkerMFTool.canHandle(this.getInputItem(slot))) {
                cir.setReturnValue(false);
                return;
            }
        }
    }
}

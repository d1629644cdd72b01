/*
 * Makes the TileMFChanger$1 item handler refuse any stack that TinkerMFTool.canHandle accepts.
 */
package com.zalvibex.mixins;

import com.zalvibex.compat.TinkerMFTool;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "sweetmagic.init.tile.sm.TileMFChanger$1", remap = false)
public class MixinTileMFChangerInputSlot {

    @Inject(method = "insertItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void sweetmagictinker$rejectTinkerMFToolFuel(int slot, ItemStack stack, boolean simulate, CallbackInfoReturnable<ItemStack> cir) {
        if (TinkerMFTool.canHandle(stack)) {
            // Returning the whole stack as the remainder means nothing is inserted, for both
            // simulated and real inserts.
            cir.setReturnValue(stack);
        }
    }
}

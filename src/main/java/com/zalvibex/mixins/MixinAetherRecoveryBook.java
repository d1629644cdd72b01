/*
 * Extends AetherRecoveryBook's use handling to stacks that TinkerMFTool can handle, by injecting
 * into two lambdas inside that method: one decides whether a stack qualifies for recovery, the
 * other adds MF to it.
 */
package com.zalvibex.mixins;

import com.zalvibex.compat.TinkerMFTool;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sweetmagic.init.item.magic.AetherRecoveryBook;

@Mixin(value = AetherRecoveryBook.class, remap = false)
public class MixinAetherRecoveryBook {

    @Inject(method = "lambda$use$0", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sweetmagictinker$canRecoverTinkerMFTool(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Returns true only for handled stacks not at max MF; every other stack falls through to
        // the book's own test.
        if (TinkerMFTool.canHandle(stack) && !TinkerMFTool.INSTANCE.isMaxMF(stack)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "lambda$use$1", at = @At("HEAD"), cancellable = true, remap = false)
    private static void sweetmagictinker$recoverTinkerMFTool(int healMF, ItemStack stack, CallbackInfo ci) {
        // Adds healMF through TinkerMFTool, then cancels so the book's own recovery code does not
        // also run on the stack.
        if (TinkerMFTool.canHandle(stack)) {
            TinkerMFTool.INSTANCE.insetMF(stack, healMF);
            ci.cancel();
        }
    }
}

/*
 * Calls writeBack after every non-simulated insertItem on a BaseSMInventory that is an
 * SMInventory.WandInventory. The hook runs at RETURN, so it fires whatever the insert returned,
 * including when nothing fit.
 */
package com.zalvibex.mixins;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sweetmagic.init.tile.inventory.BaseSMInventory;
import sweetmagic.init.tile.inventory.SMInventory;

@Mixin(value = BaseSMInventory.class, remap = false)
public abstract class MixinWandInventoryWriteBack {

    @Inject(method = "insertItem", at = @At("RETURN"), remap = false)
    private void sweetmagictinker$writeBackWandInsertion(int slot, ItemStack stack, boolean simulate,
            CallbackInfoReturnable<ItemStack> cir) {
        // The instanceof check needs the cast to Object because the mixin class itself is
        // unrelated to WandInventory.
        if (!simulate && (Object) this instanceof SMInventory.WandInventory) {
            ((BaseSMInventory) (Object) this).writeBack();
        }
    }
}

/*
 * Replaces IMFTool.getTool so that a stack whose item is not an IMFTool, but which TinkerMFTool
 * can handle, resolves to the shared TinkerMFTool.INSTANCE.
 */
package com.zalvibex.mixins;

import com.zalvibex.compat.TinkerMFTool;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

import sweetmagic.api.iitem.IMFTool;

@Mixin(value = IMFTool.class, remap = false)
public interface MixinIMFTool {

    @Overwrite(remap = false)
    static IMFTool getTool(ItemStack stack) {
        // Null or m_41619_ stacks yield null. A native IMFTool item takes priority over the
        // fallback.
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        if (stack.m_41720_() instanceof IMFTool mfTool) {
            return mfTool;
        }
        if (TinkerMFTool.canHandle(stack)) {
            return TinkerMFTool.INSTANCE;
        }
        return null;
    }
}

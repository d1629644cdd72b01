/*
 * Decides whether a living entity is shielded from harmful mob effects by the GENESIS_PURITY
 * Tinkers modifier. blocksHarmfulEffect combines an effect-category check with isActive. isActive
 * checks the main hand, then the off hand, then each armor stack, and stops at the first
 * initialized tool stack whose modifier level is above zero.
 */
package com.zalvibex.effect;

import com.zalvibex.Modifier.SweetMagicModifierIds;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class GenesisPurityPolicy {

    private GenesisPurityPolicy() {
    }

    public static boolean blocksHarmfulEffect(LivingEntity entity, MobEffectInstance effect) {
        return effect != null
                && effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL
                && isActive(entity);
    }

    public static boolean isActive(LivingEntity entity) {
        // Null or removed entities never count, so callers may pass any entity.
        if (entity == null || entity.m_213877_()) {
            return false;
        }

        if (hasGenesisPurity(entity.m_21205_()) || hasGenesisPurity(entity.m_21206_())) {
            return true;
        }

        for (ItemStack stack : entity.m_6168_()) {
            if (hasGenesisPurity(stack)) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasGenesisPurity(ItemStack stack) {
        // Empty stacks and stacks that are not initialized tool stacks are rejected before
        // ToolStack.from, so plain items are never read as tools.
        return !stack.m_41619_()
                && ToolStack.isInitialized(stack)
                && ToolStack.from(stack).getModifierLevel(SweetMagicModifierIds.GENESIS_PURITY) > 0;
    }
}

/*
 * Blocks a hit that would be fatal, paying FATAL_BLOCK_MF_COST through
 * MagiaFluxModifier.consumeMF; the hit goes through whenever that call returns false. Damage of
 * zero or less, sources in the f_268738_ tag, and slots failing m_254934_ are never blocked.
 */
package com.zalvibex.Modifier;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.DamageBlockModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class WishAegisModifier extends Modifier implements DamageBlockModifierHook {
    /**
     * Charged once per blocked hit; every fatal hit checks and pays again.
     */
    private static final int FATAL_BLOCK_MF_COST = 5000;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.DAMAGE_BLOCK);
    }

    @Override
    public boolean isDamageBlocked(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull EquipmentContext context, @NotNull EquipmentSlot slot, @NotNull DamageSource source, float damage) {
        if (!slot.m_254934_() || damage <= 0.0F || source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        LivingEntity entity = context.getEntity();
        // only fatal hits are blocked, paid for with MF
        if (entity.m_21223_() > damage) {
            return false;
        }
        // The stack in the hit slot is passed along with the tool view so the MF charge can be
        // applied to it.
        ItemStack stack = entity.m_6844_(slot);
        return MagiaFluxModifier.consumeMF(tool, stack, FATAL_BLOCK_MF_COST);
    }
}

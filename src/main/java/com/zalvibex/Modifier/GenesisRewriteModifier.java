/*
 * Multiplies armor stats, refills the tool's MF every 20 ticks while it is in its correct slot,
 * and spends that MF to reduce or fully block incoming damage. Both damage hooks skip non-armor
 * slots, non-positive amounts and sources tagged DamageTypeTags.f_268738_, and both pay through
 * MagiaFluxModifier.consumeMF on the stack in the slot being processed. A blocked hit costs
 * FATAL_REWRITE_COST × level, while a reduced hit costs PARTIAL_REWRITE_COST × level.
 */
package com.zalvibex.Modifier;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.DamageBlockModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.build.ToolStatsModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class GenesisRewriteModifier extends Modifier
        implements ToolStatsModifierHook, ModifyDamageModifierHook, DamageBlockModifierHook, InventoryTickModifierHook {
    private static final int FATAL_REWRITE_COST = 9000;
    private static final int PARTIAL_REWRITE_COST = 3200;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this,
                ModifierHooks.TOOL_STATS,
                ModifierHooks.MODIFY_DAMAGE,
                ModifierHooks.DAMAGE_BLOCK,
                ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level level,
                                @NotNull LivingEntity livingEntity, int itemSlot, boolean isSelected,
                                boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (level.f_46443_ || !isCorrectSlot || livingEntity.f_19797_ % 20 != 0) {
            return;
        }
        MagiaFluxModifier.insertMF(tool, stack, 45000 * Math.max(1, modifier.getLevel()));
    }

    @Override
    public void addToolStats(@NotNull IToolContext context, @NotNull ModifierEntry modifier, @NotNull ModifierStatsBuilder builder) {
        int level = Math.max(1, modifier.getLevel());
        ToolStats.ARMOR.multiply(builder, 2.0F + 0.75F * level);
        ToolStats.ARMOR_TOUGHNESS.multiply(builder, 2.0F + 0.85F * level);
        // Knockback resistance is added rather than multiplied, at 1.22 per level.
        ToolStats.KNOCKBACK_RESISTANCE.add(builder, 1.22F * level);
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slotType,
                                   @NotNull DamageSource source, float amount, boolean isDirectDamage) {
        if (!slotType.m_254934_() || amount <= 0 || source.m_269533_(DamageTypeTags.f_268738_)) {
            return amount;
        }

        int level = Math.max(1, modifier.getLevel());
        LivingEntity entity = context.getEntity();
        ItemStack stack = entity.m_6844_(slotType);
        // Without MF the reduction is 0.30 per level, and a paid hit adds 0.42 per level; at level
        // 1 that is 0.72, so 10 damage becomes 2.8, and any reduction above 1 is clamped to 0
        // damage.
        float reduction = 0.30F * level;
        if (MagiaFluxModifier.consumeMF(tool, stack, PARTIAL_REWRITE_COST * level)) {
            reduction += 0.42F * level;
        }
        return Math.max(0.0F, amount * (1.0F - reduction));
    }

    @Override
    public boolean isDamageBlocked(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slotType,
                                   @NotNull DamageSource source, float amount) {
        if (!slotType.m_254934_() || amount <= 0 || source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }

        // Only intervene on lethal or very heavy hits
        LivingEntity entity = context.getEntity();
        // E.g. with m_21233_ 20 and m_21223_ 15, a 3-damage hit passes through, while 3.6 or more,
        // or anything of 15 or above, is considered.
        if (entity.m_21223_() > amount && amount < entity.m_21233_() * 0.18F) {
            return false;
        }

        ItemStack stack = entity.m_6844_(slotType);
        int level = Math.max(1, modifier.getLevel());
        // Without enough MF the hit is left unblocked.
        if (!MagiaFluxModifier.consumeMF(tool, stack, FATAL_REWRITE_COST * level)) {
            return false;
        }

        // Heals at least 6, otherwise a quarter of m_21233_ per level, then applies three effects
        // lasting 160, 120 and 140 ticks whose amplifiers rise with level.
        entity.m_5634_(Math.max(6.0F, entity.m_21233_() * 0.25F * level));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 160, level + 2, true, false));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, level, true, false));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 140, level, true, false));
        return true;
    }
}

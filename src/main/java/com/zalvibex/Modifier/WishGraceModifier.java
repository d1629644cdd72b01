/*
 * Applies a mob effect to the holder while the tool is selected and gives each melee hit a
 * level-scaled chance to deal double damage. applyLuckyStrike is public and static so
 * SweetMagicSpellSynergy can reuse the same roll on spell power with the player's random source.
 */
package com.zalvibex.Modifier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class WishGraceModifier extends Modifier implements InventoryTickModifierHook, MeleeDamageModifierHook {
    private static final float LUCKY_STRIKE_CHANCE = 0.10F;
    private static final float LUCKY_STRIKE_BONUS = 1.0F;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.MELEE_DAMAGE);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level, @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (level.f_46443_ || !isSelected) {
            return;
        }
        // The effect lasts 60 ticks at the modifier level minus one, clamped at 0, and is applied
        // again on every tick while the tool is selected.
        holder.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 60, Math.max(0, entry.getLevel() - 1), true, false));
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context, float baseDamage, float damage) {
        LivingEntity attacker = context.getAttacker();
        if (damage <= 0.0F || attacker == null) {
            return damage;
        }
        // Each melee hit rolls once. Non-positive damage or a missing attacker leaves the damage
        // unchanged.
        return applyLuckyStrike(entry.getLevel(), attacker.m_217043_(), damage);
    }

    public static float applyLuckyStrike(int level, RandomSource random, float damage) {
        if (damage <= 0.0F || random == null) {
            return damage;
        }
        float chance = getLuckyStrikeChance(level);
        // The roll succeeds when random.m_188501_() is below chance, and then the damage is
        // doubled. A null random source or non-positive damage returns the input unchanged.
        return random.m_188501_() < chance ? damage * (2.0F) : damage;
    }

    /**
     * The chance is 0.10 per level, with levels below 1 counted as 1: level 3 gives 0.30 and level
     * 10 gives 1.0.
     */
    public static float getLuckyStrikeChance(int level) {
        return LUCKY_STRIKE_CHANCE * Math.max(1, level);
    }
}

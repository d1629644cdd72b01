/*
 * Reduces damage taken by the wearer and strikes back at the living source; both depend on whether
 * the wearer's position passes m_45527_ and whether it is night. modifyDamageTaken first hands the
 * unreduced damage to punishAttacker, then returns the reduced amount. Retaliation is rate-limited
 * by a next-allowed tick stored in the tool's persistent data under NEXT_STARWARD_STRIKE.
 */
package com.zalvibex.Modifier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class StardustWardModifier extends Modifier implements ModifyDamageModifierHook {
    private static final ResourceLocation NEXT_STARWARD_STRIKE =
            new ResourceLocation("sweetmagictinker", "next_starward_strike");

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                   @NotNull EquipmentContext context, @NotNull EquipmentSlot slot,
                                   @NotNull DamageSource source, float damage, boolean isDirectDamage) {
        // Only slots for which m_254934_() holds are handled. Sources tagged
        // DamageTypeTags.f_268738_ pass through unchanged and trigger no retaliation.
        if (!slot.m_254934_() || source.m_269533_(DamageTypeTags.f_268738_)) {
            return damage;
        }

        LivingEntity entity = context.getEntity();
        int level = Math.max(1, entry.getLevel());
        float reduction = getSkyBonus(entity.m_9236_(), entity.m_20183_()) * level;
        punishAttacker(tool, entity, source, damage, level);
        // Reduction is 0.12 per level at night and 0.06 by day under sky, so 10 damage at level 2
        // at night becomes 7.6. The floor at 0 covers levels where the reduction exceeds 1.
        return Math.max(0.0F, damage * (1.0F - reduction));
    }

    private void punishAttacker(IToolStackView tool, LivingEntity defender, DamageSource source, float damage, int level) {
        // Requires positive damage, a level whose f_46443_ is false, and m_45527_ true at the
        // defender.
        if (damage <= 0.0F || defender.m_9236_().f_46443_ || !defender.m_9236_().m_45527_(defender.m_20183_())) {
            return;
        }
        // Only a living source other than the defender that passes m_6084_() is struck back.
        if (!(source.m_7639_() instanceof LivingEntity attacker) || attacker == defender || !attacker.m_6084_()) {
            return;
        }

        int gameTime = (int) defender.m_9236_().m_46467_();
        // Still on cooldown while the stored tick is ahead of the current game time.
        if (tool.getPersistentData().getInt(NEXT_STARWARD_STRIKE) > gameTime) {
            return;
        }

        boolean night = isNight(defender.m_9236_());
        // The cooldown is set before the strike: 35 ticks at night, 70 by day.
        tool.getPersistentData().putInt(NEXT_STARWARD_STRIKE, gameTime + (night ? 35 : 70));
        // Retaliation is at least 3; for example, 10 damage at level 2 gives 8.4 at night and 4.8
        // by day.
        float retaliation = Math.max(3.0F, damage * level * (night ? 0.42F : 0.24F));
        attacker.f_19802_ = 0;
        attacker.m_6469_(defender.m_269291_().m_269104_(defender, defender), retaliation);
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19619_, night ? 160 : 100, 0, true, false));
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, night ? 80 : 50, Math.max(0, level - 1), true, false));
        if (night) {
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 90, Math.max(0, level - 1), true, false));
        }
    }

    private float getSkyBonus(Level level, BlockPos pos) {
        if (!level.m_45527_(pos)) {
            return 0.0F;
        }
        return isNight(level) ? 0.12F : 0.06F;
    }

    private boolean isNight(Level level) {
        long dayTime = level.m_46468_() % 24000L;
        return dayTime >= 13000L && dayTime <= 23000L;
    }
}

/*
 * Boosts melee hits and charge-type spells. As a melee hook it multiplies damage. After a hit that
 * dealt damage, it deals a second hit of its own and puts two effects on the target. Both melee
 * methods check for those same two effects, so each hit sets up a stronger follow-up. The static
 * modifyChargeTicks and modifySpellPower change charge time and power, much more for the item
 * registered as magic_phase_refraction in this namespace than for other charge or shot spells.
 */
package com.zalvibex.Modifier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.IMagic;

public class PhaseLanceModifier extends Modifier implements MeleeDamageModifierHook, MeleeHitModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE, ModifierHooks.MELEE_HIT);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                @NotNull ToolAttackContext context, float baseDamage, float damage) {
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = context.getLivingTarget();
        if (damage <= 0.0F || attacker == null || target == null) return damage;

        int level = Math.max(1, entry.getLevel());
        // At level 2 a target with neither effect gives 1.4; a target with either effect gives 1.4
        // + 0.5 = 1.9.
        float multiplier = 1.0F + 0.20F * level;
        if (target.m_21023_(MobEffects.f_19619_) || target.m_21023_(MobEffects.f_19613_)) {
            multiplier += 0.25F * level;
        }
        return damage * multiplier;
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                              @NotNull ToolAttackContext context, float damageDealt) {
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = context.getLivingTarget();
        if (attacker == null || target == null || damageDealt <= 0.0F || target.m_9236_().f_46443_) return;

        int level = Math.max(1, entry.getLevel());
        // Checked before the effects below are applied, so the bonus depends on effects left by an
        // earlier hit. This hit's own effects only open the target for the next one.
        boolean opened = target.m_21023_(MobEffects.f_19619_) || target.m_21023_(MobEffects.f_19613_);
        // The echo never drops below 4. At level 1 a 10 damage hit gives 4.4 when not opened and
        // 8.0 when opened, while a 2 damage hit gives 4 either way.
        float echo = Math.max(4.0F, damageDealt * (opened ? 0.62F + 0.18F * level : 0.34F + 0.10F * level));

        target.f_19802_ = 0;
        target.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), echo);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, true, false));
        // Duration grows by 12 ticks and the amplifier by one for each level above 1.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80 + 12 * level, Math.max(0, level - 1), true, false));

        if (opened) {
            // The attacker gets these two effects only when the target was already opened before
            // this hit.
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45 + 10 * level, Math.max(0, level - 1), true, false));
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 35 + 8 * level, 0, true, false));
        }
    }

    public static int modifyChargeTicks(Player player, IMagic item, int usedTicks, int level) {
        // The level is floored at 1. With 20 ticks at level 1 the lance spell gives 20 × 2.35 + 34
        // = 81, and any other charge or shot spell gives 20 × 1.55 + 14 = 45. Any other input
        // comes back unchanged.
        if (usedTicks <= 0 || item == null || !isChargeable(item)) return usedTicks;
        boolean isLance = isSpell(item, "magic_phase_refraction");
        float multiplier = isLance ? 1.35F : 0.55F;
        float flatTicks = isLance ? 34.0F : 14.0F;
        return Math.round(usedTicks * (1.0F + multiplier * Math.max(1, level)) + flatTicks * Math.max(1, level));
    }

    public static float modifySpellPower(Player player, IMagic item, float power, int level) {
        if (power <= 0 || item == null || !isChargeable(item)) return power;
        boolean isLance = isSpell(item, "magic_phase_refraction");
        float bonus = isLance ? 0.58F : 0.16F;
        // At level 2 the lance spell gets power × 2.16 and other chargeable spells get power ×
        // 1.32. Zero or negative power is returned as is.
        return power * (1.0F + bonus * Math.max(1, level));
    }

    private static boolean isChargeable(IMagic item) {
        SMMagicType type = item.getMagicType();
        return type != null && (type.is(SMMagicType.CHARGE) || type.is(SMMagicType.SHOT));
    }

    private static boolean isSpell(IMagic item, String id) {
        // Only an IMagic that is also an Item has a registry key to compare; anything else never
        // counts as the named spell.
        if (item instanceof Item magicItem) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(magicItem);
            return key != null && key.m_135827_().equals("sweetmagictinker") && key.m_135815_().equals(id);
        }
        return false;
    }
}

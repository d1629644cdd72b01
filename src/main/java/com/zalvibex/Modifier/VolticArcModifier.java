/*
 * Applies a mob effect to the holder while the tool is selected and, after a damaging melee hit,
 * chains extra damage to nearby living entities around the target. Both effects are skipped when
 * the level's f_46443_ flag is set. The arc uses the attacker as the damage source and excludes
 * the attacker, the target and any entity allied with the attacker.
 */
package com.zalvibex.Modifier;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class VolticArcModifier extends Modifier implements MeleeHitModifierHook, InventoryTickModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_HIT, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level, @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (level.f_46443_ || !isSelected) {
            return;
        }
        // Level 1 gives amplifier 0 and level 3 gives 2. The 40-tick effect is applied again on
        // every tick while the tool stays selected.
        int amplifier = Math.max(0, entry.getLevel() - 1);
        holder.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 40, amplifier, true, false));
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context, float damageDealt) {
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = context.getLivingTarget();
        if (attacker == null || target == null || damageDealt <= 0.0F || target.m_9236_().f_46443_) {
            return;
        }
        // Example: at level 2, a hit for 10 damage arcs 10*0.18*2 = 3.6 to up to 3 entities within
        // an area grown by 5. Arc damage is never below 1.
        int level = Math.max(1, entry.getLevel());
        int maxTargets = 1 + level;
        float arcDamage = Math.max(1.0F, damageDealt * 0.18F * level);
        // chain to nearby non-allied entities around the target
        List<LivingEntity> entities = target.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(3.0D + level),
                entity -> entity.m_6084_() && entity != attacker && entity != target && !entity.m_7307_(attacker));
        // Targets are taken in the order m_6443_ returns them, not sorted by distance.
        for (int i = 0; i < Math.min(maxTargets, entities.size()); i++) {
            entities.get(i).m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), arcDamage);
        }
    }
}

/*
 * Lets an armor piece store a small charge count, lower the damage its wearer takes, and sometimes
 * cancel a hit outright. onInventoryTick adds one charge every 60 ticks of holder.f_19797_, up to
 * a cap that grows with modifier level. modifyDamageTaken reads the charge to scale a percentage
 * reduction. isDamageBlocked spends one charge plus MF through MagiaFluxModifier.consumeMF to
 * cancel heavy or impact hits. All three methods share the MANTLE_CHARGE integer in the tool's
 * persistent data.
 */
package com.zalvibex.Modifier;

import net.minecraft.resources.ResourceLocation;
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
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * Armor that slowly builds mantle charge, reduces incoming damage and spends charge and MF to block heavy hits.
 */
public class StellarAegisModifier extends Modifier implements InventoryTickModifierHook, ModifyDamageModifierHook, DamageBlockModifierHook {
    /**
     * Persistent-data key for the charge count; a missing key reads as 0, so a fresh tool starts
     * with no charge.
     */
    private static final ResourceLocation MANTLE_CHARGE = new ResourceLocation("sweetmagictinker", "meteor_mantle_charge");
    /**
     * MF cost per modifier level for one blocked hit, so level 2 asks consumeMF for 5000.
     */
    private static final int BLOCK_COST = 2500;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        // Without this registration none of the three hook methods below is ever called for this
        // modifier.
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.MODIFY_DAMAGE, ModifierHooks.DAMAGE_BLOCK);
    }

    /**
     * Adds at most one charge per call, and only when level.f_46443_ is false, the armor is in its
     * correct slot, and holder.f_19797_ is a multiple of 60.
     */
    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level,
                                @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot,
                                @NotNull ItemStack stack) {
        if (level.f_46443_ || !isCorrectSlot || holder.f_19797_ % 60 != 0) {
            return;
        }
        // A level of 0 or below is treated as 1, so the cap and every formula get at least level-1
        // values.
        int modifierLevel = Math.max(1, entry.getLevel());
        int charge = tool.getPersistentData().getInt(MANTLE_CHARGE);
        // The cap is 2 + level, so level 1 stops at 3 charges and level 3 at 5. This method never
        // lowers the charge; only a successful block does.
        if (charge < 2 + modifierLevel) {
            tool.getPersistentData().putInt(MANTLE_CHARGE, charge + 1);
        }
    }

    /**
     * Returns the incoming damage scaled by (1 - reduction). The reduction is 0.14 per level plus
     * 0.06 per stored charge, and heavy or impact hits add 0.24 per level. The charge is only read
     * here, never spent.
     */
    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull EquipmentContext context,
                                   @NotNull EquipmentSlot slot, @NotNull DamageSource source,
                                   float damage, boolean isDirectDamage) {
        // Damage passes through untouched when slot.m_254934_() is false, the amount is zero or
        // negative, or the source carries the f_268738_ tag.
        if (!slot.m_254934_() || damage <= 0 || source.m_269533_(DamageTypeTags.f_268738_)) {
            return damage;
        }
        LivingEntity entity = context.getEntity();
        int level = Math.max(1, entry.getLevel());
        int charge = tool.getPersistentData().getInt(MANTLE_CHARGE);
        float reduction = 0.14F * level + 0.06F * charge;
        // A hit counts as heavy at a quarter or more of entity.m_21233_(). Example: level 1 with 3
        // charges gives 0.14 + 0.18 = 0.32, and a heavy hit adds 0.24 for 0.56, so 10 damage
        // becomes 4.4.
        if (isImpactDamage(source) || damage >= entity.m_21233_() * 0.25F) {
            reduction += 0.24F * level;
        }
        // The reduction can pass 1: level 3 with 5 charges on a heavy hit gives 0.42 + 0.30 + 0.72
        // = 1.44. The negative product is then clamped to 0.
        return Math.max(0, damage * (1 - reduction));
    }

    /**
     * Cancels the hit only when a charge is stored, the hit is impact damage or at least 0.22 of
     * entity.m_21233_(), and consumeMF succeeds. It uses the same slot, amount and tag early exits
     * as modifyDamageTaken.
     */
    @Override
    public boolean isDamageBlocked(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull EquipmentContext context,
                                   @NotNull EquipmentSlot slot, @NotNull DamageSource source,
                                   float amount) {
        if (!slot.m_254934_() || amount <= 0 || source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        LivingEntity entity = context.getEntity();
        int level = Math.max(1, entry.getLevel());
        // The stack worn in this slot is passed to consumeMF together with the tool view.
        ItemStack stack = entity.m_6844_(slot);
        int charge = tool.getPersistentData().getInt(MANTLE_CHARGE);
        boolean shouldBlock = charge > 0 && (isImpactDamage(source) || amount >= entity.m_21233_() * 0.22F);
        // Because of &&, consumeMF is only called when shouldBlock is true, so no MF is requested
        // for a hit that would not be blocked.
        if (shouldBlock && MagiaFluxModifier.consumeMF(tool, stack, BLOCK_COST * level)) {
            // Exactly one charge is spent per block. Math.max keeps the stored value from going
            // below 0.
            tool.getPersistentData().putInt(MANTLE_CHARGE, Math.max(0, charge - 1));
            // Applies two effects to the wearer: 160 ticks at amplifier level + 1 and 90 ticks at
            // amplifier level, both ambient and without particles.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 160, level + 1, true, false));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 90, level, true, false));
            return true;
        }
        return false;
    }

    /**
     * True if the source has any of three damage-type tags. Both damage hooks use this test as
     * their impact check.
     */
    private boolean isImpactDamage(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268731_)
                || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268524_);
    }
}

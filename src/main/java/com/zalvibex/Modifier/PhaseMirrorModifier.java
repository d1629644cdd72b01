/*
 * Armor modifier that weakens, and then blocks, repeated damage of one kind. modifyDamageTaken
 * stores a hash of the source's m_19385_ value in the tool's persistent data and cuts damage
 * further when it matches the previous hit's hash. isDamageBlocked reads that stored hash and
 * blocks a matching hit outright once its cooldown has passed. It then clears the hash so the next
 * hit starts over. The inventory tick keeps one effect topped up on the wearer.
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

public class PhaseMirrorModifier extends Modifier implements InventoryTickModifierHook, ModifyDamageModifierHook, DamageBlockModifierHook {
    /**
     * Holds the wearer's tick count at which the next block is allowed. getInt returns 0 when the
     * key is absent, so the first block is never delayed.
     */
    private static final ResourceLocation NEXT_MIRROR_TICK = new ResourceLocation("sweetmagictinker", "phase_mirror_next_tick");
    /**
     * Hash of the previous hit. It reads as 0 when unset, and isDamageBlocked writes 0 after each
     * block.
     */
    private static final ResourceLocation LAST_DAMAGE_HASH = new ResourceLocation("sweetmagictinker", "phase_mirror_last_damage");

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.MODIFY_DAMAGE, ModifierHooks.DAMAGE_BLOCK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull Level level,
                                @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        // Every 60 ticks a 240 tick effect is applied, so it is renewed long before it runs out.
        // Its amplifier is the level minus 1.
        if (!level.f_46443_ && isCorrectSlot && holder.f_19797_ % 60 == 0) {
            int amplifier = Math.max(0, entry.getLevel() - 1);
            holder.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 240, amplifier, true, false));
        }
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull EquipmentContext context,
                                   @NotNull EquipmentSlot slot, @NotNull DamageSource source, float damage, boolean isDirectDamage) {
        if (!slot.m_254934_() || damage <= 0 || source.m_269533_(DamageTypeTags.f_268738_)) return damage;
        context.getEntity();
        int level = Math.max(1, entry.getLevel());
        int currentHash = source.m_19385_().hashCode();
        int lastHash = tool.getPersistentData().getInt(LAST_DAMAGE_HASH);
        // At level 1 with 10 damage, a new kind of damage gives 8.6 and the same kind as last time
        // gives 4.8. A same-kind hit that also carries one of the two extra tags gives 3.0.
        float reduction = 0.14F * level;
        // Repeated damage of the same kind is reduced further
        if (currentHash == lastHash) reduction += 0.38F * level;
        if (source.m_269533_(DamageTypeTags.f_268524_) || source.m_269533_(DamageTypeTags.f_268731_)) reduction += 0.18F * level;
        // Stored after the comparison, so the next hit is compared with this one.
        tool.getPersistentData().putInt(LAST_DAMAGE_HASH, currentHash);
        // From level 2 a repeated hit already reaches a reduction of 1.04, so the clamp turns it
        // into zero damage rather than negative damage.
        return Math.max(0.0F, damage * (1.0F - reduction));
    }

    @Override
    public boolean isDamageBlocked(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull EquipmentContext context,
                                   @NotNull EquipmentSlot slot, @NotNull DamageSource source, float amount) {
        if (!slot.m_254934_() || amount <= 0 || source.m_269533_(DamageTypeTags.f_268738_)) return false;
        LivingEntity entity = context.getEntity();
        int currentHash = source.m_19385_().hashCode();
        int lastHash = tool.getPersistentData().getInt(LAST_DAMAGE_HASH);
        // Only a hit whose hash matches the one that modifyDamageTaken stored on an earlier hit
        // can be blocked.
        if (currentHash != lastHash) return false;
        int now = entity.f_19797_;
        int next = tool.getPersistentData().getInt(NEXT_MIRROR_TICK);
        if (now < next) return false;
        int level = Math.max(1, entry.getLevel());
        // The cooldown is 56 ticks at level 1, 42 at level 2 and 28 at level 3. From level 4 on it
        // is 18, because 70 − 56 = 14 falls below that floor.
        tool.getPersistentData().putInt(NEXT_MIRROR_TICK, now + Math.max(18, 70 - level * 14));
        // Resetting the hash means the next same-kind hit is not blocked. It is only reduced by
        // the base amount and recorded again.
        tool.getPersistentData().putInt(LAST_DAMAGE_HASH, 0);
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, true, false));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, level, true, false));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 50, Math.max(0, level - 1), true, false));
        return true;
    }
}

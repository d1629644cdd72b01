/*
 * Raises melee damage only when the stack from attacker.m_21205_() is a ModifiableSMWand. Damage
 * first grows by 20% per level, and then a random roll may multiply it again by a crit bonus of
 * 20% per level. Crit chance is 5% per level, drawn from Math.random rather than from the level's
 * random source.
 */
package com.zalvibex.Modifier;

import com.zalvibex.tool.ModifiableSMWand;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.behavior.AttributesModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

// 神秘专精 - 提升魔法效率与专精
public class MagicMasteryModifier extends Modifier implements MeleeDamageModifierHook, AttributesModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE);
        hookBuilder.addHook(this, ModifierHooks.ATTRIBUTES);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, ToolAttackContext context, float baseDamage, float damage) {
        // 魔法攻击的暴击和伤害
        LivingEntity attacker = context.getAttacker();
        if (isMagicAttack(attacker)) {
            // Level 2 turns 10 damage into 10 × 1.4 = 14, and a crit makes it 14 × 1.4 = 19.6. The
            // level is not floored, so level 0 leaves damage unchanged and never crits.
            float finalDamage = damage * (1.0F + modifier.getLevel() * 0.2F);
            // 魔法暴击
            if (shouldCrit(modifier)) {
                finalDamage *= 1.0F + getMagicCritDamage(tool, modifier);
            }
            return finalDamage;
        }
        return damage;
    }

    private boolean isMagicAttack(LivingEntity attacker) {
        // 判断是否为魔法攻击
        ItemStack weapon = attacker.m_21205_();
        // Any other item counts as a non-magic attack and gets no bonus.
        return weapon.m_41720_() instanceof ModifiableSMWand;
    }

    private boolean shouldCrit(ModifierEntry modifier) {
        // 基于等级的暴击几率
        return Math.random() < getMagicCritChance(null, modifier);
    }

    // 基于等级的魔力消耗减免
    public int getManaReduction(IToolStackView tool, ModifierEntry modifier) {
        return modifier.getLevel() * 10000;
    }

    // 基于等级的施法速度提升
    public float getCastingSpeedBoost(IToolStackView tool, ModifierEntry modifier) {
        return 0.15F * modifier.getLevel();
    }

    // 魔法暴击几率
    public float getMagicCritChance(IToolStackView tool, ModifierEntry modifier) {
        // Chance as a fraction, 0.05 per level, so level 4 gives 0.2.
        return 0.05F * modifier.getLevel();
    }

    // 魔法暴击伤害
    public float getMagicCritDamage(IToolStackView tool, ModifierEntry modifier) {
        // Added to 1 in getMeleeDamage, so at level 3 a crit multiplies damage by 1.6.
        return 0.20F * modifier.getLevel(); // 20%/级
    }

    @Override
    public void addAttributes(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull EquipmentSlot slot, BiConsumer<Attribute, AttributeModifier> consumer) {
    }
}

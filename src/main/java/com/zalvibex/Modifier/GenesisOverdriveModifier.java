/*
 * Boosts a tool's stats, its melee damage and one spell's power, and both refills and spends MF
 * stored on the tool through MagiaFluxModifier. While the tool is selected, every 20th tick of the
 * holder adds MF. Each melee hit then tries to pay MELEE_MF_COST × level for the larger damage
 * multiplier and, after landing, RUPTURE_MF_COST × level for an extra damage instance.
 * getAttackStack supplies the item stack passed to MagiaFluxModifier alongside the tool, and the
 * static modifySpellPower scales spell power by the tool's stored MF fraction.
 */
package com.zalvibex.Modifier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.build.ToolStatsModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

import sweetmagic.api.iitem.IMagic;

public class GenesisOverdriveModifier extends Modifier
        implements ToolStatsModifierHook, MeleeDamageModifierHook, MeleeHitModifierHook, InventoryTickModifierHook {
    /**
     * Both costs are charged per modifier level.
     */
    private static final int MELEE_MF_COST = 5000;
    private static final int RUPTURE_MF_COST = 12000;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this,
                ModifierHooks.TOOL_STATS,
                ModifierHooks.MELEE_DAMAGE,
                ModifierHooks.MELEE_HIT,
                ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level level,
                                @NotNull LivingEntity entity, int itemSlot, boolean isSelected, boolean isCorrectSlot,
                                @NotNull ItemStack stack) {
        // Recharge runs only on ticks where f_19797_ is a multiple of 20 and the tool is selected,
        // adding 50000 × level MF each time.
        if (level.f_46443_ || !isSelected || entity.f_19797_ % 20 != 0) {
            return;
        }
        MagiaFluxModifier.insertMF(tool, stack, 50000 * Math.max(1, modifier.getLevel()));
    }

    @Override
    public void addToolStats(@NotNull IToolContext context, @NotNull ModifierEntry modifier, @NotNull ModifierStatsBuilder builder) {
        int level = Math.max(1, modifier.getLevel());
        // At level 1 these multipliers give durability ×2.55, attack damage ×5.42, mining speed
        // ×2.30 and attack speed ×2.18.
        ToolStats.DURABILITY.multiply(builder, 2.0F + 0.55F * level);
        ToolStats.ATTACK_DAMAGE.multiply(builder, 5.0F + 0.42F * level);
        ToolStats.MINING_SPEED.multiply(builder, 2.0F + 0.30F * level);
        ToolStats.ATTACK_SPEED.multiply(builder, 2.0F + 0.18F * level);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull ToolAttackContext context, float baseDamage, float damage) {
        if (damage <= 0 || context.getLevel().f_46443_) {
            return damage;
        }

        int level = Math.max(1, modifier.getLevel());
        ItemStack stack = getAttackStack(context);
        // MF is spent during damage calculation; a paid hit at level 1 multiplies damage by 6.8,
        // an unpaid one by 3.16.
        if (MagiaFluxModifier.consumeMF(tool, stack, MELEE_MF_COST * level)) {
            return damage * (5.0F + 1.80F * level);
        }
        return damage * (2.0F + 1.16F * level);
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                              @NotNull ToolAttackContext context, float damageDealt) {
        if (damageDealt <= 0 || context.getLevel().f_46443_ || context.getLivingTarget() == null) {
            return;
        }

        int level = Math.max(1, modifier.getLevel());
        ItemStack stack = getAttackStack(context);
        if (!MagiaFluxModifier.consumeMF(tool, stack, RUPTURE_MF_COST * level)) {
            return;
        }

        // Rupture is at least 8, otherwise 0.65 × damage dealt at level 1, plus 8% of the target's
        // m_21233_ per level; e.g. 30 dealt against 100 gives 19.5 + 8 = 27.5.
        float rupture = Math.max(8.0F, damageDealt * (0.45F + 0.20F * level));
        rupture += context.getLivingTarget().m_21233_() * 0.08F * level;
        context.getLivingTarget().f_19802_ = 0;
        context.getLivingTarget().m_6469_(context.getAttacker().m_269291_().m_269104_(context.getAttacker(), context.getAttacker()), rupture);
    }

    public static float modifySpellPower(IToolStackView tool, IMagic magic, float power, int level) {
        // Only the sweetmagictinker item registered as magic_genesis_rewrite is boosted; any other
        // input returns power unchanged.
        if (tool == null || magic == null || power <= 0 || !isSpell(magic, "magic_genesis_rewrite")) {
            return power;
        }
        // Max MF is floored at 1 so the ratio never divides by zero, and the ratio is capped at 1;
        // e.g. level 1 with half-full MF gives a bonus of 0.72 + 0.975 = 1.695 and power × 3.695.
        int maxMF = Math.max(1, MagiaFluxModifier.getMaxMF(tool));
        float mfRatio = Math.min(1.0F, MagiaFluxModifier.getMF(tool) / (float)maxMF);
        float bonus = 0.72F * Math.max(1, level) + 1.95F * mfRatio;
        return power * (2.0F + bonus);
    }

    /**
     * Non-player attackers get the empty stack; otherwise the hand is preferred, with the slot
     * type as the fallback.
     */
    private ItemStack getAttackStack(ToolAttackContext context) {
        Player player = context.getPlayerAttacker();
        if (player == null) {
            return ItemStack.f_41583_;
        }
        if (context.getHand() != null) {
            return player.m_21120_(context.getHand());
        }
        EquipmentSlot slot = context.getSlotType();
        return slot == null ? ItemStack.f_41583_ : player.m_6844_(slot);
    }

    private static boolean isSpell(IMagic magic, String path) {
        // Only an IMagic that is also an Item can be looked up in the item registry.
        if (!(magic instanceof Item item)) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && id.m_135827_().equals("sweetmagictinker") && id.m_135815_().equals(path);
    }
}

/*
 * Gives a Tinkers' Construct tool a pool of MF. The maximum is written into volatile data by
 * addVolatileData, and the current amount is kept in persistent data under KEY_MF. When the
 * stack's item is itself an IMFTool, insertMF and consumeMF read and write that item's own MF
 * instead, and getMaxMF adds the tool's durability to the pool. Inventory ticks refill MF, melee
 * hits spend MF for extra damage, and armor pieces spend MF to block a hit outright. The public
 * static helpers are also called from MagiaGroveModifier to add MF.
 */
package com.zalvibex.Modifier;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.armor.DamageBlockModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.build.ModifierTraitHook;
import slimeknights.tconstruct.library.modifiers.hook.build.VolatileDataModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolDataNBT;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

import sweetmagic.api.iitem.IMFTool;

public class MagiaFluxModifier extends Modifier implements InventoryTickModifierHook, TooltipModifierHook, VolatileDataModifierHook, MeleeDamageModifierHook, DamageBlockModifierHook, ModifierTraitHook {
    public static final ModifierId ID = SweetMagicModifierIds.MAGIA_FLUX;

    private static final ResourceLocation KEY_MF = new ResourceLocation("sweetmagictinker", "mf");
    private static final ResourceLocation KEY_MAX_MF = new ResourceLocation("sweetmagictinker", "max_mf");
    private static final int BASE_MAX_MF = 250000;
    private static final int MAX_MF_PER_LEVEL = 125000;
    /**
     * DEFAULT_MAX_MF is 250000 + 125000 = 375000, the same value getMaxMFForLevel returns for
     * level 0 or 1.
     */
    public static final int DEFAULT_MAX_MF = BASE_MAX_MF + MAX_MF_PER_LEVEL;
    /**
     * Each refill adds 350 per effective level.
     */
    private static final int PASSIVE_RECHARGE = 350;
    /**
     * Melee costs 500 MF per level and grants +25% damage per level.
     */
    private static final int MELEE_MF_COST = 500;
    private static final float MELEE_DAMAGE_BONUS = 0.25F;
    /**
     * Cost per point of incoming damage, divided by the effective level in isDamageBlocked.
     */
    private static final int ARMOR_MF_COST_PER_DAMAGE = 500;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        // Each listed hook routes the matching interface method to this object; an implemented
        // method whose hook is left out of this list would not be called.
        hookBuilder.addHook(this,
                ModifierHooks.INVENTORY_TICK,
                ModifierHooks.TOOLTIP,
                ModifierHooks.VOLATILE_DATA,
                ModifierHooks.MELEE_DAMAGE,
                ModifierHooks.DAMAGE_BLOCK,
                ModifierHooks.MODIFIER_TRAITS);
    }

    @Override
    public void addTraits(@NotNull IToolContext context, @NotNull ModifierEntry modifier, TraitBuilder builder, boolean firstEncounter) {
        // Trait selection is handed to SweetMagicSynergyTraits.addStarboundCircuit; the modifier
        // entry and its level are not passed on.
        SweetMagicSynergyTraits.addStarboundCircuit(context, builder, firstEncounter);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool,
                                @NotNull ModifierEntry modifier,
                                @NotNull Level level,
                                @NotNull LivingEntity entity,
                                int slot,
                                boolean isSelected,
                                boolean isHeld,
                                ItemStack stack) {
        // Returns at once when level.f_46443_ is true; the recharge runs only when it is false.
        if (level.f_46443_) {
            return;
        }

        // Level 2 gives 700 MF per refill; level 0 counts as 1 and gives 350.
        int recharge = PASSIVE_RECHARGE * getEffectiveLevel(modifier);
        // Only players refill, once every 20 steps of f_19797_; insertMF caps at the maximum, so a
        // full pool gains nothing.
        if (entity instanceof Player player && player.f_19797_ % 20 == 0) {
            insertMF(tool, stack, recharge);
        }
    }

    @Override
    public void addTooltip(@NotNull IToolStackView tool,
                           @NotNull ModifierEntry modifier,
                           @Nullable Player player,
                           @NotNull List<Component> tooltip,
                           @NotNull TooltipKey tooltipKey,
                           @NotNull TooltipFlag tooltipFlag) {
        // For an item that is itself an IMFTool only the pool size is shown, because its current
        // MF is kept on the stack rather than in the tool's persistent data.
        if (tool.getItem() instanceof IMFTool) {
            tooltip.add(applyStyle(Component.m_237110_("tooltip.sweetmagictinker.magia_flux.wand_pool", getMaxMF(tool))));
            return;
        }

        int current = getMF(tool);
        int max = getMaxMF(tool);
        // A zero maximum shows 0%; for example, 1000 of 375000 is 0.266..., printed as 0.3%.
        float percentage = max <= 0 ? 0.0F : (float) current / (float) max * 100.0F;
        tooltip.add(applyStyle(Component.m_237113_("MF: " + current + " / " + max + " (" + String.format("%.1f", percentage) + "%)")));
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool,
                                @NotNull ModifierEntry modifier,
                                @NotNull ToolAttackContext context,
                                float baseDamage,
                                float damage) {
        // Non-positive damage passes through untouched and spends no MF.
        if (damage <= 0.0F || context.getLevel().f_46443_) {
            return damage;
        }

        int level = getEffectiveLevel(modifier);
        ItemStack stack = getAttackStack(context);
        // Level 2 spends 1000 MF and turns 10 damage into 10 × 1.5 = 15; without enough MF nothing
        // is spent and damage is unchanged.
        if (consumeMF(tool, stack, MELEE_MF_COST * level)) {
            return damage * (1.0F + MELEE_DAMAGE_BONUS * level);
        }

        return damage;
    }

    @Override
    public boolean isDamageBlocked(@NotNull IToolStackView tool,
                                   @NotNull ModifierEntry modifier,
                                   @NotNull EquipmentContext context,
                                   @NotNull EquipmentSlot slot,
                                   @NotNull DamageSource source,
                                   float damage) {
        // Only armor slots can block; held tools never do.
        if (slot.m_20743_() != EquipmentSlot.Type.ARMOR || damage <= 0.0F || context.getLevel().f_46443_) {
            return false;
        }

        int level = getEffectiveLevel(modifier);
        // Cost is ceil(damage × 500 / level), at least 1: 3 damage at level 2 costs 750, and 0.001
        // damage at level 1 rounds 0.5 up to 1. Paying it blocks the whole hit.
        int cost = Math.max(1, (int) Math.ceil((damage * (float) ARMOR_MF_COST_PER_DAMAGE) / (float) level));
        // MF is taken from the item in that slot when it is an IMFTool, otherwise from the tool's
        // persistent data.
        ItemStack stack = context.getEntity().m_6844_(slot);
        return consumeMF(tool, stack, cost);
    }

    public static boolean hasModifier(IToolStackView tool) {
        // Volatile data is checked first, so a tool counts as having the modifier once
        // addVolatileData has stored a maximum, even if the level lookup by ID returns 0.
        return tool.getVolatileData().contains(KEY_MAX_MF) || tool.getModifierLevel(ID) > 0;
    }

    public static int getMF(IToolStackView tool) {
        // A missing key reads as 0.
        return tool.getPersistentData().getInt(KEY_MF);
    }

    public static void setMF(IToolStackView tool, int mf) {
        int maxMF = getMaxMF(tool);
        // Clamps to 0..getMaxMF, so a negative amount stores 0 and an excess stores the maximum.
        tool.getPersistentData().putInt(KEY_MF, Math.max(0, Math.min(mf, maxMF)));
    }

    public static int getMaxMF(IToolStackView tool) {
        int maxMF = tool.getVolatileData().getInt(KEY_MAX_MF);
        // A missing or zero stored maximum falls back to the level formula, using the level looked
        // up by ID.
        int modifierMaxMF = maxMF > 0 ? maxMF : getMaxMFForLevel(tool.getModifierLevel(ID));
        if (tool.getItem() instanceof IMFTool) {
            // IMFTool items add their durability: a 375000 pool with 1200 durability reports
            // 376200.
            return saturatedAdd(modifierMaxMF, getMaxDurability(tool));
        }

        return modifierMaxMF;
    }

    public static int getMaxMFForLevel(int level) {
        // Level 3 gives 250000 + 3 × 125000 = 625000; levels below 1 count as 1.
        return BASE_MAX_MF + MAX_MF_PER_LEVEL * Math.max(1, level);
    }

    public static int getMaxMFBonus(int level) {
        // Extra MF for a level without the base: level 2 gives 250000, and negative levels give 0.
        return MAX_MF_PER_LEVEL * Math.max(0, level);
    }

    public static boolean consumeMF(IToolStackView tool, int amount) {
        // Delegates with ItemStack.f_41583_ as the stack, so isNativeMFTool on that value decides
        // between stack MF and persistent MF.
        return consumeMF(tool, ItemStack.f_41583_, amount);
    }

    /**
     * All-or-nothing: MF is taken only when the full amount is available, and the result tells the
     * caller whether to apply its effect.
     */
    public static boolean consumeMF(IToolStackView tool, ItemStack stack, int amount) {
        int currentMF = getMF(tool);
        // A native IMFTool stack uses its own MF; the persistent value read above is then ignored
        // and left as it is.
        if (isNativeMFTool(stack)) {
            IMFTool mfTool = (IMFTool) stack.m_41720_();
            currentMF = mfTool.getMF(stack);
            if (currentMF >= amount) {
                mfTool.setMF(stack, Math.max(0, currentMF - amount));
                return true;
            }
            return false;
        }

        if (currentMF >= amount) {
            setMF(tool, currentMF - amount);
            return true;
        }

        return false;
    }

    private static int getEffectiveLevel(ModifierEntry modifier) {
        // Levels below 1 count as 1, so every hook scales by at least one level.
        return Math.max(1, modifier.getLevel());
    }

    /**
     * Returns how much MF was actually added: adding 350 at 374900 of 375000 stores 375000 and
     * returns 100.
     */
    public static int insertMF(IToolStackView tool, ItemStack stack, int amount) {
        // Zero or negative amounts add nothing and never lower MF.
        if (amount <= 0) {
            return 0;
        }

        if (isNativeMFTool(stack)) {
            IMFTool mfTool = (IMFTool) stack.m_41720_();
            int before = mfTool.getMF(stack);
            int max = mfTool.getMaxMF(stack);
            mfTool.setMF(stack, Math.min(before + amount, max));
            return mfTool.getMF(stack) - before;
        }

        ModDataNBT data = tool.getPersistentData();
        int before = data.getInt(KEY_MF);
        int max = getMaxMF(tool);
        // If the stored value already exceeds the maximum, for example after the maximum fell,
        // this write lowers it to the maximum and the returned value is negative.
        data.putInt(KEY_MF, Math.min(before + amount, max));
        return data.getInt(KEY_MF) - before;
    }

    private static boolean isNativeMFTool(ItemStack stack) {
        // True for a stack whose item implements IMFTool and for which m_41619_ is false.
        return !stack.m_41619_() && stack.m_41720_() instanceof IMFTool;
    }

    private static int getMaxDurability(IToolStackView tool) {
        // Any exception while reading stats counts as 0 durability, as does a negative value.
        try {
            return Math.max(0, tool.getStats().getInt(ToolStats.DURABILITY));
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int saturatedAdd(int left, int right) {
        // Adds in long so the sum cannot wrap; a negative right side counts as 0, and sums above
        // Integer.MAX_VALUE return Integer.MAX_VALUE.
        long result = (long) left + Math.max(0, right);
        return result > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) result;
    }

    private static ItemStack getAttackStack(ToolAttackContext context) {
        // Only a player attacker yields a held stack: the hand takes priority, then the slot type,
        // and otherwise ItemStack.f_41583_ is returned.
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

    @Override
    public void addVolatileData(@NotNull IToolContext context,
                                @NotNull ModifierEntry modifier,
                                ToolDataNBT data) {
        // Stores the level's maximum so getMaxMF can read it without the level lookup; level 0
        // stores 375000, the same as level 1.
        data.putInt(KEY_MAX_MF, getMaxMFForLevel(getEffectiveLevel(modifier)));
    }
}

/*
 * Offers a static spell-power multiplier of 25 percent per level of DEUS_RUIN found on a tool, for
 * other code to call. When the tool's traits are built, it adds the traits from
 * SweetMagicSynergyTraits.addBloodflameHex.
 */
package com.zalvibex.Modifier;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.build.ModifierTraitHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * 创世倾覆：普通魔法威力大幅提升，并获得炽血邪咒衍生特性。
 */
public class DeusRuinModifier extends Modifier implements ModifierTraitHook {
    private static final float SPELL_POWER_BONUS = 0.25F;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MODIFIER_TRAITS);
    }

    /**
     * Reads the level from the tool itself rather than from a ModifierEntry. A null tool,
     * non-positive power, or a missing modifier returns power unchanged; at level 2, power 10
     * becomes 15.
     */
    public static float modifySpellPower(IToolStackView tool, float power) {
        if (tool == null || power <= 0.0F) {
            return power;
        }
        int level = tool.getModifierLevel(SweetMagicModifierIds.DEUS_RUIN);
        if (level <= 0) {
            return power;
        }
        float bonus = SPELL_POWER_BONUS * level;
        return power * (1.0F + bonus);
    }

    @Override
    public void addTraits(IToolContext context, ModifierEntry entry, TraitBuilder builder, boolean firstEncounter) {
        // Delegates trait building entirely; the entry and its level are not used here.
        SweetMagicSynergyTraits.addBloodflameHex(context, builder, firstEncounter);
    }
}

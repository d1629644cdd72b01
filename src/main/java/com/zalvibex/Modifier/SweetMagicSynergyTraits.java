/*
 * Defines four combined traits, each formed by a pair of source modifiers, and reports their
 * effective levels. The add methods act as trait hooks during tool building: they add the combined
 * trait at level 1 when both sources are present. The level methods read a built tool and return
 * the larger of the directly installed trait level and the lower of the two source levels, so the
 * pair counts even without a granted entry. SweetMagicSpellSynergy reads these levels to decide
 * which spell steps run.
 */
package com.zalvibex.Modifier;

import org.jetbrains.annotations.Nullable;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.build.ModifierTraitHook;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public final class SweetMagicSynergyTraits {
    private SweetMagicSynergyTraits() {
    }

    public static void addStarboundCircuit(IToolContext context, ModifierTraitHook.TraitBuilder builder, boolean firstEncounter) {
        addIf(context, builder, firstEncounter, SweetMagicModifierIds.STARBOUND_CIRCUIT, SweetMagicModifierIds.ASTRAL_CONDUIT, SweetMagicModifierIds.COSMIC_RADIANCE);
    }

    public static void addPhaseCasting(IToolContext context, ModifierTraitHook.TraitBuilder builder, boolean firstEncounter) {
        addIf(context, builder, firstEncounter, SweetMagicModifierIds.PHASE_CASTING, SweetMagicModifierIds.AETHER_DRIFT, SweetMagicModifierIds.ENDER_PHASE);
    }

    public static void addBloodflameHex(IToolContext context, ModifierTraitHook.TraitBuilder builder, boolean firstEncounter) {
        // DEUS_RUIN is a source here and is also checked on its own in SweetMagicSpellSynergy, so
        // it can feed two separate spell steps.
        addIf(context, builder, firstEncounter, SweetMagicModifierIds.BLOODFLAME_HEX, SweetMagicModifierIds.REDBERYL_BLOOM, SweetMagicModifierIds.DEUS_RUIN);
    }

    public static void addPrismCalibration(IToolContext context, ModifierTraitHook.TraitBuilder builder, boolean firstEncounter) {
        addIf(context, builder, firstEncounter, SweetMagicModifierIds.PRISM_CALIBRATION, SweetMagicModifierIds.PURE_FOCUS, SweetMagicModifierIds.PRISMATIC_FOCUS);
    }

    // grants the combined trait once both source modifiers are present
    private static void addIf(IToolContext context, ModifierTraitHook.TraitBuilder builder, boolean firstEncounter, ModifierId result, ModifierId first, ModifierId second) {
        // Acts only when firstEncounter is true, and skips when the result is already on the tool,
        // so this hook never adds a duplicate entry.
        if (firstEncounter && has(context, first) && has(context, second) && !has(context, result)) {
            builder.add(new ModifierEntry(result, 1));
        }
    }

    private static boolean has(IToolContext context, ModifierId modifier) {
        return context.getModifiers().getLevel(modifier) > 0;
    }

    /**
     * Each has method is true exactly when the matching level method returns a positive level.
     */
    public static boolean hasStarboundCircuit(@Nullable IToolStackView tool) {
        return starboundCircuitLevel(tool) > 0;
    }

    public static boolean hasPhaseCasting(@Nullable IToolStackView tool) {
        return phaseCastingLevel(tool) > 0;
    }

    public static boolean hasBloodflameHex(@Nullable IToolStackView tool) {
        return bloodflameHexLevel(tool) > 0;
    }

    public static boolean hasPrismCalibration(@Nullable IToolStackView tool) {
        return prismCalibrationLevel(tool) > 0;
    }

    public static int starboundCircuitLevel(@Nullable IToolStackView tool) {
        return effectiveLevel(tool, SweetMagicModifierIds.STARBOUND_CIRCUIT, SweetMagicModifierIds.ASTRAL_CONDUIT, SweetMagicModifierIds.COSMIC_RADIANCE);
    }

    public static int phaseCastingLevel(@Nullable IToolStackView tool) {
        return effectiveLevel(tool, SweetMagicModifierIds.PHASE_CASTING, SweetMagicModifierIds.AETHER_DRIFT, SweetMagicModifierIds.ENDER_PHASE);
    }

    public static int bloodflameHexLevel(@Nullable IToolStackView tool) {
        return effectiveLevel(tool, SweetMagicModifierIds.BLOODFLAME_HEX, SweetMagicModifierIds.REDBERYL_BLOOM, SweetMagicModifierIds.DEUS_RUIN);
    }

    public static int prismCalibrationLevel(@Nullable IToolStackView tool) {
        return effectiveLevel(tool, SweetMagicModifierIds.PRISM_CALIBRATION, SweetMagicModifierIds.PURE_FOCUS, SweetMagicModifierIds.PRISMATIC_FOCUS);
    }

    /**
     * Example: direct level 0 with sources at 3 and 2 gives max(0, min(3, 2)) = 2. Direct level 1
     * with only one source present gives 1. A null tool gives 0.
     */
    private static int effectiveLevel(@Nullable IToolStackView tool, ModifierId direct, ModifierId first, ModifierId second) {
        if (tool == null) {
            return 0;
        }
        int combo = Math.min(level(tool, first), level(tool, second));
        return Math.max(level(tool, direct), combo);
    }

    private static int level(IToolStackView tool, ModifierId modifier) {
        return tool.getModifierLevel(modifier);
    }
}

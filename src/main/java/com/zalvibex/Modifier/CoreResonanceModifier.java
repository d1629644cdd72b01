/*
 * Adds flat stat bonuses while tool stats are built, scaled by a resonance count. The count is
 * this modifier's own level, at least 1, plus the level on the same tool of every id listed in
 * SWEET_MAGIC_MODIFIERS. Levels are read through IToolContext.getModifierLevel, so the bonus
 * follows whatever modifiers the tool has at each rebuild.
 */
package com.zalvibex.Modifier;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.build.ToolStatsModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

/**
 * 核心共鸣：汇总魂铸典已有词条，并提供基础战斗强化。
 */
public class CoreResonanceModifier extends Modifier implements ToolStatsModifierHook {
    /**
     * These ids feed the resonance sum. Adding an id raises the bonus of any tool carrying it, and
     * an id listed twice would be counted twice.
     */
    private static final ModifierId[] SWEET_MAGIC_MODIFIERS = {
            SweetMagicModifierIds.MAGIC_MASTERY,
            SweetMagicModifierIds.MAGIA_FLUX,
            SweetMagicModifierIds.MAGIA_GROVE,
            SweetMagicModifierIds.MAGIA_BARK,
            SweetMagicModifierIds.ASTRAL_CONDUIT,
            SweetMagicModifierIds.ASTRAL_WARD,
            SweetMagicModifierIds.COSMIC_RADIANCE,
            SweetMagicModifierIds.COSMIC_WARD,
            SweetMagicModifierIds.AETHER_DRIFT,
            SweetMagicModifierIds.AETHER_VEIL,
            SweetMagicModifierIds.SACRED_WARD,
            SweetMagicModifierIds.SACRED_SMITE,
            SweetMagicModifierIds.ENDER_PHASE,
            SweetMagicModifierIds.ENDER_GUARD,
            SweetMagicModifierIds.REDBERYL_BLOOM,
            SweetMagicModifierIds.REDBERYL_GUARD,
            SweetMagicModifierIds.DEUS_RUIN,
            SweetMagicModifierIds.DEUS_GUARD,
            SweetMagicModifierIds.PURE_FOCUS,
            SweetMagicModifierIds.PURE_GUARD,
            SweetMagicModifierIds.PRISMATIC_FOCUS,
            SweetMagicModifierIds.PRISMATIC_WARD,
            SweetMagicModifierIds.VOLTIC_ARC,
            SweetMagicModifierIds.VOLTIC_GUARD,
            SweetMagicModifierIds.WISH_GRACE,
            SweetMagicModifierIds.WISH_AEGIS,
            SweetMagicModifierIds.STARDUST_OATH,
            SweetMagicModifierIds.STARDUST_WARD,
            SweetMagicModifierIds.STELLAR_CASCADE,
            SweetMagicModifierIds.STELLAR_AEGIS,
            SweetMagicModifierIds.PHASE_LANCE,
            SweetMagicModifierIds.PHASE_MIRROR,
            SweetMagicModifierIds.GENESIS_OVERDRIVE,
            SweetMagicModifierIds.GENESIS_REWRITE,
            SweetMagicModifierIds.GENESIS_PURITY,
            SweetMagicModifierIds.STARBOUND_CIRCUIT,
            SweetMagicModifierIds.PHASE_CASTING,
            SweetMagicModifierIds.BLOODFLAME_HEX,
            SweetMagicModifierIds.PRISM_CALIBRATION,
            SweetMagicModifierIds.SPELL_CIRCUIT,
            SweetMagicModifierIds.INVERSE_ROULETTE
    };

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.TOOL_STATS);
    }

    @Override
    public void addToolStats(IToolContext context, ModifierEntry entry, ModifierStatsBuilder builder) {
        // Starts from this modifier's own level clamped to 1, then adds each listed id's level;
        // absent modifiers add 0. For example, own level 1 with AETHER_VEIL at 2 and ASTRAL_WARD
        // at 1 gives resonance 4.
        int resonance = Math.max(1, entry.getLevel());
        for (ModifierId id : SWEET_MAGIC_MODIFIERS) {
            resonance += context.getModifierLevel(id);
        }
        // Each stat gets a fixed amount per point of resonance. At resonance 4, durability gains
        // 60000, attack damage 20000, mining speed 20, armor toughness 260 and armor 30000.
        ToolStats.DURABILITY.add(builder, 15000F * resonance);
        ToolStats.ATTACK_DAMAGE.add(builder, 5000F * resonance);
        ToolStats.MINING_SPEED.add(builder, 5F * resonance);
        ToolStats.ARMOR_TOUGHNESS.add(builder, 65F * resonance);
        ToolStats.ARMOR.add(builder, 7500F * resonance);
    }

}

/*
 * Collects the ModifierId constants this mod uses, so other code can refer to a modifier by a
 * field instead of rebuilding its id. Every id here shares the "sweetmagictinker" namespace and
 * differs only in its path. The class holds no state and cannot be instantiated.
 * StellarCascadeModifier reads STARDUST_OATH through tool.getModifierLevel to decide whether to
 * run the StardustOathModifier melee mode. Many entries come in pairs with a shared prefix, one
 * ending in a tool-style word and one in a ward or guard word.
 */
package com.zalvibex.Modifier;

import slimeknights.tconstruct.library.modifiers.ModifierId;

/**
 * Modifier ids of this mod.
 */
public final class SweetMagicModifierIds {
    /**
     * The private constructor keeps this class a holder of constants only.
     */
    private SweetMagicModifierIds() {
    }

    public static final ModifierId MAGIC_MASTERY = new ModifierId("sweetmagictinker", "magic_mastery");
    public static final ModifierId MAGIA_FLUX = new ModifierId("sweetmagictinker", "magia_flux");
    public static final ModifierId MAGIA_GROVE = new ModifierId("sweetmagictinker", "magia_grove");
    public static final ModifierId MAGIA_BARK = new ModifierId("sweetmagictinker", "magia_bark");
    public static final ModifierId ASTRAL_CONDUIT = new ModifierId("sweetmagictinker", "astral_conduit");
    public static final ModifierId ASTRAL_WARD = new ModifierId("sweetmagictinker", "astral_ward");
    public static final ModifierId COSMIC_RADIANCE = new ModifierId("sweetmagictinker", "cosmic_radiance");
    public static final ModifierId COSMIC_WARD = new ModifierId("sweetmagictinker", "cosmic_ward");
    public static final ModifierId AETHER_DRIFT = new ModifierId("sweetmagictinker", "aether_drift");
    public static final ModifierId AETHER_VEIL = new ModifierId("sweetmagictinker", "aether_veil");
    public static final ModifierId SACRED_WARD = new ModifierId("sweetmagictinker", "sacred_ward");
    public static final ModifierId SACRED_SMITE = new ModifierId("sweetmagictinker", "sacred_smite");
    public static final ModifierId ENDER_PHASE = new ModifierId("sweetmagictinker", "ender_phase");
    public static final ModifierId ENDER_GUARD = new ModifierId("sweetmagictinker", "ender_guard");
    public static final ModifierId REDBERYL_BLOOM = new ModifierId("sweetmagictinker", "redberyl_bloom");
    public static final ModifierId REDBERYL_GUARD = new ModifierId("sweetmagictinker", "redberyl_guard");
    public static final ModifierId DEUS_RUIN = new ModifierId("sweetmagictinker", "deus_ruin");
    public static final ModifierId DEUS_GUARD = new ModifierId("sweetmagictinker", "deus_guard");
    public static final ModifierId PURE_FOCUS = new ModifierId("sweetmagictinker", "pure_focus");
    public static final ModifierId PURE_GUARD = new ModifierId("sweetmagictinker", "pure_guard");
    public static final ModifierId PRISMATIC_FOCUS = new ModifierId("sweetmagictinker", "prismatic_focus");
    public static final ModifierId PRISMATIC_WARD = new ModifierId("sweetmagictinker", "prismatic_ward");
    public static final ModifierId VOLTIC_ARC = new ModifierId("sweetmagictinker", "voltic_arc");
    public static final ModifierId VOLTIC_GUARD = new ModifierId("sweetmagictinker", "voltic_guard");
    public static final ModifierId WISH_GRACE = new ModifierId("sweetmagictinker", "wish_grace");
    public static final ModifierId WISH_AEGIS = new ModifierId("sweetmagictinker", "wish_aegis");
    /**
     * StellarCascadeModifier.afterMeleeHit compares against this id. Changing its path string
     * changes which modifier level that check reads.
     */
    public static final ModifierId STARDUST_OATH = new ModifierId("sweetmagictinker", "stardust_oath");
    public static final ModifierId STARDUST_WARD = new ModifierId("sweetmagictinker", "stardust_ward");
    /**
     * The id whose path matches StellarCascadeModifier.
     */
    public static final ModifierId STELLAR_CASCADE = new ModifierId("sweetmagictinker", "stellar_cascade");
    /**
     * The id whose path matches StellarAegisModifier.
     */
    public static final ModifierId STELLAR_AEGIS = new ModifierId("sweetmagictinker", "stellar_aegis");
    public static final ModifierId PHASE_LANCE = new ModifierId("sweetmagictinker", "phase_lance");
    public static final ModifierId PHASE_MIRROR = new ModifierId("sweetmagictinker", "phase_mirror");
    public static final ModifierId GENESIS_OVERDRIVE = new ModifierId("sweetmagictinker", "genesis_overdrive");
    public static final ModifierId GENESIS_REWRITE = new ModifierId("sweetmagictinker", "genesis_rewrite");
    public static final ModifierId GENESIS_SOCKET = new ModifierId("sweetmagictinker", "genesis_socket");
    public static final ModifierId GENESIS_UNBREAKABLE = new ModifierId("sweetmagictinker", "genesis_unbreakable");
    public static final ModifierId GENESIS_FLIGHT = new ModifierId("sweetmagictinker", "genesis_flight");
    public static final ModifierId GENESIS_PURITY = new ModifierId("sweetmagictinker", "genesis_purity");
    public static final ModifierId STARBOUND_CIRCUIT = new ModifierId("sweetmagictinker", "starbound_circuit");
    public static final ModifierId PHASE_CASTING = new ModifierId("sweetmagictinker", "phase_casting");
    public static final ModifierId BLOODFLAME_HEX = new ModifierId("sweetmagictinker", "bloodflame_hex");
    public static final ModifierId PRISM_CALIBRATION = new ModifierId("sweetmagictinker", "prism_calibration");
    public static final ModifierId SPELL_CIRCUIT = new ModifierId("sweetmagictinker", "spell_circuit");
    /**
     * The last constant. New ids follow the same pattern of namespace plus a lowercase path that
     * is unique among these fields.
     */
    public static final ModifierId INVERSE_ROULETTE = new ModifierId("sweetmagictinker", "inverse_roulette");
}

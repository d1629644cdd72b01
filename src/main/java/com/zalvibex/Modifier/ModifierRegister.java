/*
 * Declares the modifiers of the sweetmagictinker namespace in one deferred register. Each static
 * field pairs an id string with a supplier, and the register returns a StaticModifier handle that
 * resolves to the built instance once registration has run. A handle read before the register has
 * been hooked into registration has nothing to resolve to. Fields initialise top to bottom when
 * the class first loads, so touching any field runs every register call in this class.
 */
package com.zalvibex.Modifier;

import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

public class ModifierRegister {
    
	/**
	 * The namespace string here is the same one that PhaseLanceModifier.isSpell compares item ids
	 * against and that PhaseMirrorModifier uses for its persistent data keys, so changing it means
	 * changing those too. This field must stay above all the register calls. Static initialisers
	 * run in textual order and the calls below name it directly, so moving it down would not
	 * compile.
	 */
	public static ModifierDeferredRegister MODIFIERS = ModifierDeferredRegister.create("sweetmagictinker");
    
    /**
     * Each id becomes the path of the modifier's registry name in this namespace. Tinkers' tools
     * store their modifiers by that name, so renaming an id, rather than the Java field, cuts
     * existing tools off from the modifier. The supplier runs when registration happens, not when
     * this line executes.
     */
    public static final StaticModifier<MagicMasteryModifier> MAGIC_MASTERY_STATIC_MODIFIER = MODIFIERS.register("magic_mastery", MagicMasteryModifier::new);
    
    /**
     * Unlike most entries, this supplier passes fixed constructor arguments, 10 and 100, so every
     * tool with this id shares the one instance built with them.
     */
    public static final StaticModifier<AbsoluteSeverance> ABSOLUTE_SEVERANCE_STATIC_MODIFIER = MODIFIERS.register("absolute_severance", () -> new AbsoluteSeverance(10,100));

    public static final StaticModifier<lifearmor> LIFEARMOR_STATIC_MODIFIER = MODIFIERS.register("lifearmor", lifearmor::new);

    public static final StaticModifier<superarmor> SUPERARMOR_STATIC_MODIFIER = MODIFIERS.register("superarmor", superarmor::new);

    /**
     * The id is bow_although while the class is spelt BowalthoughDf, so keep the id string as it
     * is when renaming the class or field.
     */
    public static final StaticModifier<BowalthoughDf> BOW_ALTHOUGH_STATIC_MODIFIER = MODIFIERS.register("bow_although", BowalthoughDf::new);

    /**
     * The id is star while the field says STAR_POWER. This entry builds a BaseCuttingModifier with
     * the arguments 5 and 0, and a further register call with another id and other arguments would
     * create a separate instance of the same class.
     */
    public static final StaticModifier<BaseCuttingModifier> STAR_POWER_STATIC_MODIFIER = MODIFIERS.register("star", () -> new BaseCuttingModifier(5,0));
    public static final StaticModifier<Toughness> TOUGHNESS_STATIC_MODIFIER = MODIFIERS.register("toughness", Toughness::new);
    public static final StaticModifier<Heart> HEART_STATIC_MODIFIER = MODIFIERS.register("heart", Heart::new);

    /**
     * Field names follow the id in upper case plus _STATIC_MODIFIER, which makes it easy to find
     * the handle for an id seen in data.
     */
    public static final StaticModifier<MagiaFluxModifier> MAGIA_FLUX_STATIC_MODIFIER = MODIFIERS.register("magia_flux", MagiaFluxModifier::new);
    public static final StaticModifier<MagiaGroveModifier> MAGIA_GROVE_STATIC_MODIFIER = MODIFIERS.register("magia_grove", MagiaGroveModifier::new);
    public static final StaticModifier<MagiaBarkModifier> MAGIA_BARK_STATIC_MODIFIER = MODIFIERS.register("magia_bark", MagiaBarkModifier::new);
    public static final StaticModifier<AetherDriftModifier> AETHER_DRIFT_STATIC_MODIFIER = MODIFIERS.register("aether_drift", AetherDriftModifier::new);
    public static final StaticModifier<AetherVeilModifier> AETHER_VEIL_STATIC_MODIFIER = MODIFIERS.register("aether_veil", AetherVeilModifier::new);
    public static final StaticModifier<SacredWardModifier> SACRED_WARD_STATIC_MODIFIER = MODIFIERS.register("sacred_ward", SacredWardModifier::new);
    public static final StaticModifier<SacredSmiteModifier> SACRED_SMITE_STATIC_MODIFIER = MODIFIERS.register("sacred_smite", SacredSmiteModifier::new);

    public static final StaticModifier<PureFocusModifier> PURE_FOCUS_STATIC_MODIFIER = MODIFIERS.register("pure_focus", PureFocusModifier::new);
    public static final StaticModifier<PureGuardModifier> PURE_GUARD_STATIC_MODIFIER = MODIFIERS.register("pure_guard", PureGuardModifier::new);
    public static final StaticModifier<CosmicRadianceModifier> COSMIC_RADIANCE_STATIC_MODIFIER = MODIFIERS.register("cosmic_radiance", CosmicRadianceModifier::new);
    public static final StaticModifier<CosmicWardModifier> COSMIC_WARD_STATIC_MODIFIER = MODIFIERS.register("cosmic_ward", CosmicWardModifier::new);
    public static final StaticModifier<DeusRuinModifier> DEUS_RUIN_STATIC_MODIFIER = MODIFIERS.register("deus_ruin", DeusRuinModifier::new);
    public static final StaticModifier<DeusGuardModifier> DEUS_GUARD_STATIC_MODIFIER = MODIFIERS.register("deus_guard", DeusGuardModifier::new);
    public static final StaticModifier<AstralConduitModifier> ASTRAL_CONDUIT_STATIC_MODIFIER = MODIFIERS.register("astral_conduit", AstralConduitModifier::new);
    public static final StaticModifier<AstralWardModifier> ASTRAL_WARD_STATIC_MODIFIER = MODIFIERS.register("astral_ward", AstralWardModifier::new);
    public static final StaticModifier<PrismaticFocusModifier> PRISMATIC_FOCUS_STATIC_MODIFIER = MODIFIERS.register("prismatic_focus", PrismaticFocusModifier::new);
    public static final StaticModifier<PrismaticWardModifier> PRISMATIC_WARD_STATIC_MODIFIER = MODIFIERS.register("prismatic_ward", PrismaticWardModifier::new);
    public static final StaticModifier<RedberylBloomModifier> REDBERYL_BLOOM_STATIC_MODIFIER = MODIFIERS.register("redberyl_bloom", RedberylBloomModifier::new);
    public static final StaticModifier<RedberylGuardModifier> REDBERYL_GUARD_STATIC_MODIFIER = MODIFIERS.register("redberyl_guard", RedberylGuardModifier::new);
    public static final StaticModifier<CoreResonanceModifier> CORE_RESONANCE_STATIC_MODIFIER = MODIFIERS.register("core_resonance", CoreResonanceModifier::new);
    public static final StaticModifier<EnderPhaseModifier> ENDER_PHASE_STATIC_MODIFIER = MODIFIERS.register("ender_phase", EnderPhaseModifier::new);
    public static final StaticModifier<EnderGuardModifier> ENDER_GUARD_STATIC_MODIFIER = MODIFIERS.register("ender_guard", EnderGuardModifier::new);
    public static final StaticModifier<VolticArcModifier> VOLTIC_ARC_STATIC_MODIFIER = MODIFIERS.register("voltic_arc", VolticArcModifier::new);
    public static final StaticModifier<VolticGuardModifier> VOLTIC_GUARD_STATIC_MODIFIER = MODIFIERS.register("voltic_guard", VolticGuardModifier::new);
    public static final StaticModifier<WishGraceModifier> WISH_GRACE_STATIC_MODIFIER = MODIFIERS.register("wish_grace", WishGraceModifier::new);
    public static final StaticModifier<WishAegisModifier> WISH_AEGIS_STATIC_MODIFIER = MODIFIERS.register("wish_aegis", WishAegisModifier::new);
    public static final StaticModifier<StardustOathModifier> STARDUST_OATH_STATIC_MODIFIER = MODIFIERS.register("stardust_oath", StardustOathModifier::new);
    public static final StaticModifier<StardustWardModifier> STARDUST_WARD_STATIC_MODIFIER = MODIFIERS.register("stardust_ward", StardustWardModifier::new);
    public static final StaticModifier<StellarCascadeModifier> STELLAR_CASCADE_STATIC_MODIFIER = MODIFIERS.register("stellar_cascade", StellarCascadeModifier::new);
    public static final StaticModifier<StellarAegisModifier> STELLAR_AEGIS_STATIC_MODIFIER = MODIFIERS.register("stellar_aegis", StellarAegisModifier::new);

    // ── Phase modifiers ──────────────────────────────────────────
    public static final StaticModifier<PhaseLanceModifier>      PHASE_LANCE_STATIC_MODIFIER      = MODIFIERS.register("phase_lance",       PhaseLanceModifier::new);
    /**
     * PhaseLanceModifier and PhaseMirrorModifier are defined next to this class. Their hooks act
     * only on tools that carry these ids.
     */
    public static final StaticModifier<PhaseMirrorModifier>     PHASE_MIRROR_STATIC_MODIFIER     = MODIFIERS.register("phase_mirror",      PhaseMirrorModifier::new);
    public static final StaticModifier<GenesisOverdriveModifier>   GENESIS_OVERDRIVE_STATIC_MODIFIER   = MODIFIERS.register("genesis_overdrive",  GenesisOverdriveModifier::new);
    public static final StaticModifier<GenesisRewriteModifier>     GENESIS_REWRITE_STATIC_MODIFIER     = MODIFIERS.register("genesis_rewrite",    GenesisRewriteModifier::new);
    public static final StaticModifier<GenesisSocketModifier>      GENESIS_SOCKET_STATIC_MODIFIER      = MODIFIERS.register("genesis_socket",     GenesisSocketModifier::new);
    public static final StaticModifier<GenesisUnbreakableModifier> GENESIS_UNBREAKABLE_STATIC_MODIFIER = MODIFIERS.register("genesis_unbreakable", GenesisUnbreakableModifier::new);
    public static final StaticModifier<GenesisFlightModifier>      GENESIS_FLIGHT_STATIC_MODIFIER      = MODIFIERS.register("genesis_flight",     GenesisFlightModifier::new);
    public static final StaticModifier<GenesisPurityModifier>      GENESIS_PURITY_STATIC_MODIFIER      = MODIFIERS.register("genesis_purity",     GenesisPurityModifier::new);
    public static final StaticModifier<StarboundCircuitModifier>   STARBOUND_CIRCUIT_STATIC_MODIFIER   = MODIFIERS.register("starbound_circuit", StarboundCircuitModifier::new);
    /**
     * PhaseCastingModifier registers no hooks, so this entry only gives tools an id and a level to
     * carry. Its charge-time change comes from the static modifyChargeTicks, which takes the level
     * as an argument.
     */
    public static final StaticModifier<PhaseCastingModifier>       PHASE_CASTING_STATIC_MODIFIER       = MODIFIERS.register("phase_casting",      PhaseCastingModifier::new);
    public static final StaticModifier<BloodflameHexModifier>      BLOODFLAME_HEX_STATIC_MODIFIER      = MODIFIERS.register("bloodflame_hex",     BloodflameHexModifier::new);
    public static final StaticModifier<PrismCalibrationModifier>   PRISM_CALIBRATION_STATIC_MODIFIER   = MODIFIERS.register("prism_calibration",  PrismCalibrationModifier::new);
    public static final StaticModifier<SpellCircuitModifier>       SPELL_CIRCUIT_STATIC_MODIFIER       = MODIFIERS.register("spell_circuit",      SpellCircuitModifier::new);
    /**
     * The last entry in the register. A new modifier is added by appending another register call
     * with an id not yet used in this namespace.
     */
    public static final StaticModifier<InverseRouletteModifier>    INVERSE_ROULETTE_STATIC_MODIFIER    = MODIFIERS.register("inverse_roulette",   InverseRouletteModifier::new);

}

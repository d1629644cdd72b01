/*
 * Turns the modifiers on a tool into spell tuning values and runs area spell effects on enemies
 * near a caster. spellTuning starts every multiplier at 1.0 and adds flat bonuses from modifier
 * levels and traits, returning a SpellTuning record that tunedDuration and applySpellAftershock
 * read. The effect methods (chainLightning, bloodflameBurst, prismPulse) collect nearby enemies
 * through enemiesAround, hurt them through magicDamage and draw particles only when the level is a
 * ServerLevel. Further helpers derive aim points, mana cost reductions and combined trait levels.
 * All members are static and keep no state between calls.
 */
package com.zalvibex.item.magic;

import com.zalvibex.Modifier.AbsoluteSeverance;
import com.zalvibex.Modifier.MagiaFluxModifier;
import com.zalvibex.Modifier.MagicMasteryModifier;
import com.zalvibex.Modifier.SweetMagicModifierIds;
import com.zalvibex.Modifier.SweetMagicSpellSynergy;
import com.zalvibex.Modifier.SweetMagicSynergyTraits;
import com.zalvibex.util.LivingEntityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.iitem.info.WandInfo;
import sweetmagic.init.item.magic.BaseMagicItem;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class MaterialMagicHelper {

    private MaterialMagicHelper() {
    }

    /**
     * Every bonus below is added and none subtracts, and level() never returns a negative, so each
     * multiplier stays at or above 1.0 and both counts at or above 0. A null player is allowed:
     * moving(null) is false and the stardust branch checks for null.
     */
    static SpellTuning spellTuning(IToolStackView tool, Player player, BaseMagicItem magic) {
        if (tool == null || magic == null) {
            return SpellTuning.DEFAULT;
        }

        float damage = 1.0F;
        float range = 1.0F;
        float radius = 1.0F;
        float duration = 1.0F;
        float pull = 1.0F;
        float execute = 1.0F;
        float refund = 1.0F;
        int extraTargets = 0;
        int fireSeconds = 0;

        int resonance = magicResonance(tool);
        // Resonance sums many modifier levels into one broad bonus; for example, resonance 10
        // gives broad 0.10, so range 1.055, radius 1.035, duration 1.045 and refund 1.065.
        if (resonance > 0) {
            float broad = resonance * 0.010F;
            range += broad * 0.55F;
            radius += broad * 0.35F;
            duration += broad * 0.45F;
            refund += broad * 0.65F;
        }

        // The starbound bonus needs both the trait and a spell whose element or sub-element is in
        // the astral set.
        if (SweetMagicSynergyTraits.hasStarboundCircuit(tool) && isAstralSpell(magic)) {
            range += 0.10F;
            radius += 0.06F;
            extraTargets += 2;
        }
        if (SweetMagicSynergyTraits.hasPhaseCasting(tool)) {
            range += 0.08F;
            pull += 0.12F;
            extraTargets += 1;
        }
        if (SweetMagicSynergyTraits.hasBloodflameHex(tool)) {
            damage += 0.08F;
            fireSeconds += 3;
        }
        if (SweetMagicSynergyTraits.hasPrismCalibration(tool)) {
            range += 0.06F;
            radius += 0.04F;
            extraTargets += 1;
        }

        int fluxLevel = level(tool, SweetMagicModifierIds.MAGIA_FLUX);
        // A tool that has the flux modifier but reports level 0 still counts as level 1 through
        // Math.max; level 0 gives +0.06 refund, while level 3 gives +0.18.
        if (fluxLevel > 0 || MagiaFluxModifier.hasModifier(tool)) {
            refund += 0.06F * Math.max(1, fluxLevel);
        }

        int groveLevel = level(tool, SweetMagicModifierIds.MAGIA_GROVE);
        if (groveLevel > 0) {
            refund += 0.05F * groveLevel;
            duration += 0.03F * groveLevel;
        }

        // The two drift modifiers stack into one level and only pay out while the player counts as
        // moving.
        int driftLevel = level(tool, SweetMagicModifierIds.AETHER_DRIFT)
                + level(tool, SweetMagicModifierIds.ENDER_PHASE);
        if (driftLevel > 0 && moving(player)) {
            range += 0.04F * driftLevel;
            pull += 0.05F * driftLevel;
        }

        int focusLevel = level(tool, SweetMagicModifierIds.PURE_FOCUS)
                + level(tool, SweetMagicModifierIds.PRISMATIC_FOCUS);
        if (focusLevel > 0) {
            range += 0.035F * focusLevel;
            damage += 0.025F * focusLevel;
        }

        int volticLevel = level(tool, SweetMagicModifierIds.VOLTIC_ARC);
        if (volticLevel > 0) {
            damage += 0.04F * volticLevel;
            extraTargets += Math.max(1, volticLevel);
        }

        int sacredLevel = level(tool, SweetMagicModifierIds.SACRED_SMITE);
        if (sacredLevel > 0) {
            execute += 0.04F * sacredLevel;
        }

        int bloomLevel = level(tool, SweetMagicModifierIds.REDBERYL_BLOOM);
        if (bloomLevel > 0) {
            // Bloom adds 2 plus its level in fire seconds, so level 2 adds 4, and with
            // bloodflame's 3 the total is 7.
            fireSeconds += 2 + bloomLevel;
            damage += 0.03F * bloomLevel;
        }

        int stardustLevel = level(tool, SweetMagicModifierIds.STARDUST_OATH);
        // Needs a non-null player and a true result from player.m_9236_().m_45527_ at the player's
        // m_20183_ position.
        if (stardustLevel > 0 && player != null && player.m_9236_().m_45527_(player.m_20183_())) {
            range += 0.03F * stardustLevel;
            radius += 0.03F * stardustLevel;
        }

        int wishLevel = level(tool, SweetMagicModifierIds.WISH_GRACE);
        if (wishLevel > 0) {
            refund += 0.04F * wishLevel;
        }

        return new SpellTuning(damage, range, radius, duration, pull, execute, refund, extraTargets, fireSeconds);
    }

    /**
     * A null wandInfo yields a null tool, so spellTuning returns DEFAULT and the base comes back
     * unchanged. The result is never below baseDuration; base 100 with a duration multiplier of
     * 1.09 gives about 109. maxDuration is not read here.
     */
    static int tunedDuration(BaseMagicItem magic, WandInfo wandInfo, Player player, int baseDuration, int maxDuration) {
        IToolStackView tool = wandInfo == null ? null : SweetMagicSpellSynergy.getToolView(wandInfo.stack());
        int tuned = Math.round(baseDuration * spellTuning(tool, player, magic).durationMultiplier());
        return Math.max(baseDuration, tuned);
    }

    static void applySpellAftershock(LivingEntity target, SpellTuning tuning) {
        // Nothing happens when fireSeconds is zero or below, or when target.m_5825_() is true.
        if (target == null || tuning == null || tuning.fireSeconds() <= 0 || target.m_5825_()) {
            return;
        }
        // Takes the larger of m_20094_() / 20 (integer division) and fireSeconds, so a larger
        // existing value is kept rather than lowered.
        target.m_20254_(Math.max(target.m_20094_() / 20, tuning.fireSeconds()));
    }

    /**
     * Exposes the clamped level lookup: null tool or id gives 0, and negatives become 0.
     */
    static int modifierLevel(IToolStackView tool, ModifierId id) {
        return level(tool, id);
    }

    /**
     * The trait counts at its own level or at the weaker of its two parts, whichever is higher;
     * for example, ASTRAL_CONDUIT 3 and COSMIC_RADIANCE 1 with no STARBOUND_CIRCUIT give 1.
     */
    static int effectiveStarboundLevel(IToolStackView tool) {
        return effectiveTraitLevel(tool, SweetMagicModifierIds.STARBOUND_CIRCUIT,
                SweetMagicModifierIds.ASTRAL_CONDUIT, SweetMagicModifierIds.COSMIC_RADIANCE);
    }

    static int effectivePhaseCastingLevel(IToolStackView tool) {
        return effectiveTraitLevel(tool, SweetMagicModifierIds.PHASE_CASTING,
                SweetMagicModifierIds.AETHER_DRIFT, SweetMagicModifierIds.ENDER_PHASE);
    }

    static int effectiveBloodflameLevel(IToolStackView tool) {
        // REDBERYL_BLOOM alone also sets a floor: bloom 2 with no DEUS_RUIN and no BLOODFLAME_HEX
        // gives 2, even though the combo part is 0.
        return Math.max(level(tool, SweetMagicModifierIds.REDBERYL_BLOOM),
                effectiveTraitLevel(tool, SweetMagicModifierIds.BLOODFLAME_HEX,
                        SweetMagicModifierIds.REDBERYL_BLOOM, SweetMagicModifierIds.DEUS_RUIN));
    }

    static int effectivePrismLevel(IToolStackView tool) {
        return effectiveTraitLevel(tool, SweetMagicModifierIds.PRISM_CALIBRATION,
                SweetMagicModifierIds.PURE_FOCUS, SweetMagicModifierIds.PRISMATIC_FOCUS);
    }

    static boolean moving(Player player) {
        return isMoving(player);
    }

    static boolean luckyWish(Player player, int wishLevel, float chancePerLevel, float maxChance) {
        if (player == null || wishLevel <= 0 || chancePerLevel <= 0.0F) {
            return false;
        }
        // The chance is chancePerLevel times wishLevel, capped at maxChance; 0.05 per level at
        // level 3 gives 0.15, and a cap of 0.1 lowers it to 0.1.
        return player.m_217043_().m_188501_() < Math.min(maxChance, chancePerLevel * wishLevel);
    }

    /**
     * Each anchor in turn looks for enemies near its center, nearest first, and arcs to each one
     * that is neither that anchor nor already struck. A target is struck at most once across all
     * anchors, and the method returns as soon as maxHits targets are hit. It returns the number
     * struck. An anchor is skipped only on its own pass, so another anchor's pass can still hit
     * it.
     */
    static int chainLightning(Level level, Player player, Collection<LivingEntity> anchors, float damage, int arcLevel,
            int maxHits, double radius) {
        if (level == null || player == null || anchors == null || anchors.isEmpty() || damage <= 0.0F
                || arcLevel <= 0 || maxHits <= 0) {
            return 0;
        }

        Set<LivingEntity> struck = new LinkedHashSet<>();
        for (LivingEntity anchor : anchors) {
            if (anchor == null) {
                continue;
            }
            Vec3 anchorCenter = centerOf(anchor);
            // The search limit is above maxHits so that skipping the anchor and already-struck
            // targets still leaves enough candidates.
            List<LivingEntity> candidates = enemiesAround(level, player, anchorCenter, radius, maxHits + anchors.size() + 2);
            for (LivingEntity target : candidates) {
                if (target == anchor || struck.contains(target)) {
                    continue;
                }
                // Damage falls by 0.08 for each target already struck, with a floor of 0.45: the
                // fourth target gets 0.76 of full damage, and from the eighth on the floor
                // applies.
                float scale = Math.max(0.45F, 1.0F - struck.size() * 0.08F);
                magicDamage(player, target, damage * scale);
                // Duration grows by 10 per arc level and the amplifier is arcLevel minus 1, capped
                // at 2; arcLevel 4 gives 85 and amplifier 2.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                        45 + arcLevel * 10, Math.min(2, arcLevel - 1), true, false));
                if (level instanceof ServerLevel serverLevel) {
                    sendParticleLine(serverLevel, ParticleTypes.f_175830_, anchorCenter, centerOf(target),
                            5, 2, 0.02D, 0.05D);
                    sendParticles(serverLevel, ParticleTypes.f_175830_, centerOf(target),
                            10 + arcLevel * 2, 0.18D, 0.08D);
                }
                // The target is added only after it is hit, so its own scale is based on the hits
                // before it.
                struck.add(target);
                if (struck.size() >= maxHits) {
                    return struck.size();
                }
            }
        }
        return struck.size();
    }

    /**
     * Bursts around up to maxBursts anchors. Each burst hits every enemy in its radius for full
     * damage, applies fire and an effect, and each target is hit at most once across all bursts.
     * Returns the total number of targets hit, not the number of bursts.
     */
    static int bloodflameBurst(Level level, Player player, Collection<LivingEntity> anchors, float damage,
            int hexLevel, int fireSeconds, int maxBursts) {
        if (level == null || player == null || anchors == null || anchors.isEmpty() || damage <= 0.0F
                || hexLevel <= 0 || maxBursts <= 0) {
            return 0;
        }

        int hits = 0;
        int bursts = 0;
        Set<LivingEntity> damaged = new LinkedHashSet<>();
        for (LivingEntity anchor : anchors) {
            // Null anchors and anchors whose m_6084_() is false do not use up a burst; once
            // maxBursts is reached, the remaining anchors are passed over.
            if (anchor == null || !anchor.m_6084_() || bursts >= maxBursts) {
                continue;
            }
            Vec3 center = centerOf(anchor);
            // The radius grows with hexLevel: level 2 gives 2.6 + 0.7 = 3.3, with up to 6 targets.
            double radius = 2.6D + hexLevel * 0.35D;
            List<LivingEntity> candidates = enemiesAround(level, player, center, radius, 4 + hexLevel);
            for (LivingEntity target : candidates) {
                if (target == anchor || damaged.contains(target)) {
                    continue;
                }
                magicDamage(player, target, damage);
                // Same rule as applySpellAftershock: fire is only set when m_5825_() is false, and
                // it never goes below the target's current m_20094_() / 20.
                if (!target.m_5825_()) {
                    target.m_20254_(Math.max(target.m_20094_() / 20, fireSeconds));
                }
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_,
                        70 + hexLevel * 15, Math.min(2, hexLevel - 1), true, false));
                damaged.add(target);
                hits++;
            }
            if (level instanceof ServerLevel serverLevel) {
                sendParticles(serverLevel, ParticleTypes.f_123744_, center, 22 + hexLevel * 4, radius * 0.28D, 0.08D);
                sendParticles(serverLevel, ParticleTypes.f_123756_, center, 4 + hexLevel, radius * 0.12D, 0.02D);
            }
            // A burst counts even when it finds no targets, and its particles are still sent.
            bursts++;
        }
        return hits;
    }

    /**
     * Hits up to maxTargets of the nearest enemies around center. A target already carrying
     * f_19619_ or f_19613_ counts as marked and takes 1.25 times the damage plus an extra f_19597_
     * effect. Returns how many targets were in the list.
     */
    static int prismPulse(Level level, Player player, Vec3 center, double radius, float damage, int prismLevel,
            int maxTargets, SpellTuning tuning) {
        if (level == null || player == null || center == null || damage <= 0.0F || prismLevel <= 0 || maxTargets <= 0) {
            return 0;
        }
        List<LivingEntity> targets = enemiesAround(level, player, center, radius, maxTargets);
        int hits = 0;
        for (LivingEntity target : targets) {
            // Marked is read before f_19619_ is applied below, so a first pulse only marks the
            // target and a second pulse on it gets the bonus.
            boolean marked = target.m_21023_(MobEffects.f_19619_) || target.m_21023_(MobEffects.f_19613_);
            magicDamage(player, target, damage * (marked ? 1.25F : 1.0F));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100 + prismLevel * 15, 0, true, false));
            if (marked) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                        45 + prismLevel * 10, Math.min(2, prismLevel - 1), true, false));
            }
            // A null tuning or one with zero fireSeconds adds no fire here.
            applySpellAftershock(target, tuning);
            hits++;
        }
        if (level instanceof ServerLevel serverLevel) {
            sendParticleRing(serverLevel, ParticleTypes.f_123810_, center, radius * 0.42D, 18 + prismLevel * 4,
                    2, 0.03D);
            sendParticles(serverLevel, ParticleTypes.f_175830_, center, 18 + prismLevel * 7,
                    radius * 0.22D, 0.07D);
        }
        return hits;
    }

    /**
     * A null wandInfo counts as raw power 1.0, which gives 9.0; a non-finite or non-positive power
     * returns 1.0. Otherwise the result grows with the square root: raw 4 gives 14 and raw 16
     * gives 24. magic must be non-null whenever wandInfo is non-null. cap is not read.
     */
    static float scaledPower(BaseMagicItem magic, WandInfo wandInfo, float cap) {
        float raw = wandInfo == null ? 1.0F : magic.getPower(wandInfo);
        if (!Float.isFinite(raw) || raw <= 0.0F) {
            return 1.0F;
        }
        return 4.0F + (float) Math.sqrt(raw) * 5.0F;
    }

    /**
     * Returns 0 when either the attack damage or the scale is zero or below; otherwise it returns
     * their product. cap is not read.
     */
    static float panelSpellDamage(Player player, ItemStack wandStack, IToolStackView tool, float scale, float cap) {
        float attackDamage = SweetMagicSpellSynergy.panelAttackDamage(player, wandStack, tool);
        if (attackDamage <= 0.0F || scale <= 0.0F) {
            return 0.0F;
        }
        return attackDamage * scale;
    }

    /**
     * The eye point is placed at 0.85 of m_20206_() above m_20182_(), and the result lies range
     * times m_20154_() from there.
     */
    static Vec3 lookPoint(Player player, double range) {
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.85D, 0.0D);
        return eye.m_82549_(look.m_82490_(range));
    }

    /**
     * Searches a cube of half-size range around the eye for enemies whose center projects between
     * 2 and range along the normalized look vector and lies within seekRadius of the look line.
     * Returns the chosen enemy's center, or the plain point range ahead when none qualifies. For
     * example, looking along +x, an enemy offset (6, 1, 0) has along 6 and perpendicular square 1,
     * which passes when seekRadius is 1.5 (square 2.25).
     */
    static Vec3 aimPoint(Player player, double range, double seekRadius) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 eye = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.85D, 0.0D);
        Vec3 fallback = eye.m_82549_(look.m_82490_(range));

        AABB box = new AABB(eye.f_82479_ - range, eye.f_82480_ - range, eye.f_82481_ - range,
                eye.f_82479_ + range, eye.f_82480_ + range, eye.f_82481_ + range);
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class, box,
                entity -> isEnemy(player, entity));

        LivingEntity best = null;
        double bestAlong = range + 1.0D;
        double bestPerpSqr = Double.MAX_VALUE;
        double seekRadiusSqr = seekRadius * seekRadius;
        for (LivingEntity candidate : candidates) {
            Vec3 targetCenter = candidate.m_20182_().m_82520_(0.0D, candidate.m_20206_() * 0.5D, 0.0D);
            Vec3 toTarget = targetCenter.m_82546_(eye);
            double along = toTarget.m_82526_(look);
            // A negative along means the enemy is behind the eye; enemies closer than 2 ahead are
            // also skipped.
            if (along < 2.0D || along > range) {
                continue;
            }
            // Squared distance from the line: the offset minus its projection onto the look
            // vector.
            double perpSqr = toTarget.m_82546_(look.m_82490_(along)).m_82556_();
            if (perpSqr > seekRadiusSqr) {
                continue;
            }
            // nearest along the look line wins; near-ties go to the one closest to the line
            if (best == null || along < bestAlong || (Math.abs(along - bestAlong) < 0.001D && perpSqr < bestPerpSqr)) {
                best = candidate;
                bestAlong = along;
                bestPerpSqr = perpSqr;
            }
        }

        return best == null ? fallback : best.m_20182_().m_82520_(0.0D, best.m_20206_() * 0.5D, 0.0D);
    }

    /**
     * The first MagicMasteryModifier entry decides the reduction, clamped to 0 or more. Without
     * such an entry, the fallback is the modifier level times 10000. A null tool gives 0.
     */
    static int magicMasteryReduction(IToolStackView tool) {
        if (tool == null) {
            return 0;
        }
        for (ModifierEntry entry : tool.getModifierList()) {
            if (entry.getModifier() instanceof MagicMasteryModifier modifier) {
                return Math.max(0, modifier.getManaReduction(tool, entry));
            }
        }
        return Math.max(0, tool.getModifierLevel(SweetMagicModifierIds.MAGIC_MASTERY) * 10000);
    }

    /**
     * Never below zero: a base of 30000 with a reduction of 10000 gives 20000, and a reduction of
     * 50000 gives 0.
     */
    static int reducedCost(IToolStackView tool, int baseCost) {
        return Math.max(0, baseCost - magicMasteryReduction(tool));
    }

    /**
     * Rounds to the nearest integer and clamps at zero; 7 times 1.065 is 7.455, which becomes 7.
     */
    static int tunedAmount(int amount, float multiplier) {
        return Math.max(0, Math.round(amount * multiplier));
    }

    /**
     * The combo level is the weaker of the two part levels, so both parts are needed; the direct
     * level wins when it is higher.
     */
    private static int effectiveTraitLevel(IToolStackView tool, ModifierId result, ModifierId first, ModifierId second) {
        int direct = level(tool, result);
        int combo = Math.min(level(tool, first), level(tool, second));
        return Math.max(direct, combo);
    }

    /**
     * The box is a cube, so its corners reach further than radius from center. Results are sorted
     * ascending by m_20238_(center) and cut to the first maxTargets; a maxTargets of zero or less
     * means no limit. The cut returns a new list, while the uncut case returns the sorted list
     * from the level.
     */
    static List<LivingEntity> enemiesAround(Level level, Player player, Vec3 center, double radius, int maxTargets) {
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, box,
                entity -> isEnemy(player, entity));
        entities.sort(Comparator.comparingDouble(entity -> entity.m_20238_(center)));
        if (maxTargets > 0 && entities.size() > maxTargets) {
            return new ArrayList<>(entities.subList(0, maxTargets));
        }
        return entities;
    }

    static Vec3 sidePoint(Player player, Vec3 center, double distance, double side) {
        Vec3 look = player.m_20154_();
        // Combines the look vector with straight up through m_82537_; when the result is almost
        // zero, the +x axis is used instead.
        Vec3 sideVector = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (sideVector.m_82556_() < 0.001D) {
            sideVector = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // side scales and signs the offset, so 1 and -1 give opposite sides at the same distance.
        return center.m_82549_(sideVector.m_82541_().m_82490_(distance * side));
    }

    /**
     * Skips hits of zero or less and targets whose m_6084_() is false. The source is built with
     * the player as both arguments. f_19802_ is set to 0 after each hit, so the next call on the
     * same target starts from 0.
     */
    static void magicDamage(Player player, LivingEntity target, float damage) {
        if (damage <= 0.0F || !target.m_6084_()) {
            return;
        }
        target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
        target.f_19802_ = 0;
    }

    static boolean magicDamageAndCheckKill(Player player, LivingEntity target, float damage) {
        if (damage <= 0.0F || !target.m_6084_()) {
            return false;
        }
        magicDamage(player, target, damage);
        // True when the target no longer passes m_6084_() or its m_21223_() is 0 or less after the
        // hit.
        return !target.m_6084_() || target.m_21223_() <= 0.0F;
    }

    /**
     * Records the damage through m_21231_() instead of calling m_6469_, then forces health to the
     * current value minus damage through LivingEntityUtil. Health 12 with damage 15 becomes 0 and
     * the target dies through AbsoluteSeverance, returning true; damage 5 leaves 7 and returns
     * false.
     */
    static boolean rewriteDamageAndCheckKill(Player player, LivingEntity target, float damage) {
        if (damage <= 0.0F || !target.m_6084_()) {
            return false;
        }

        DamageSource source = player.m_269291_().m_269104_(player, player);
        target.f_19802_ = 0;
        target.m_21231_().m_289194_(source, damage);

        // Health is read before it is forced, so the subtraction uses the value from before this
        // hit.
        float rewrittenHealth = Math.max(0.0F, target.m_21223_() - damage);
        LivingEntityUtil.forceSetFinalRewriteHealth(target, rewrittenHealth);
        target.f_19864_ = true;

        if (rewrittenHealth <= 0.0F || !target.m_6084_() || target.m_21223_() <= 0.0F) {
            AbsoluteSeverance.finishEntityDeathWithAnimation(target, source, player, true);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the target is already within a tiny distance of center. Otherwise the new
     * motion keeps 0.35 of the old motion and adds strength toward center plus 0.08 upward; old
     * motion (0.2, 0, 0) with strength 0.5 toward +x gives (0.57, 0.08, 0).
     */
    static void pullToward(LivingEntity target, Vec3 center, double strength) {
        Vec3 delta = center.m_82546_(target.m_20182_());
        if (delta.m_82556_() < 0.001D) {
            return;
        }
        Vec3 pull = delta.m_82541_().m_82490_(strength);
        target.m_20256_(target.m_20184_().m_82490_(0.35D).m_82520_(pull.f_82479_, pull.f_82480_ + 0.08D, pull.f_82481_));
        target.f_19812_ = true;
    }

    /**
     * Spreads particles by radius horizontally and by 0.55 times radius vertically.
     */
    static void sendParticles(ServerLevel level, ParticleOptions particle, Vec3 center, int count,
            double radius, double speed) {
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, radius, radius * 0.55D, radius,
                speed);
    }

    /**
     * Sends particles at steps plus 1 evenly spaced points, with both ends included; steps 5 gives
     * t values 0, 0.2 and on up to 1. steps below 1 is raised to 1.
     */
    static void sendParticleLine(ServerLevel level, ParticleOptions particle, Vec3 start, Vec3 end,
            int steps, int count, double spread, double speed) {
        int safeSteps = Math.max(1, steps);
        for (int i = 0; i <= safeSteps; i++) {
            double t = i / (double) safeSteps;
            Vec3 point = start.m_165921_(end, t);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, count, spread, spread, spread,
                    speed);
        }
    }

    /**
     * Points sit evenly on a horizontal circle at center's height, with at least 8 points.
     */
    static void sendParticleRing(ServerLevel level, ParticleOptions particle, Vec3 center, double radius,
            int points, int count, double speed) {
        int safePoints = Math.max(8, points);
        for (int i = 0; i < safePoints; i++) {
            double angle = (Math.PI * 2.0D * i) / safePoints;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(particle, x, center.f_82480_, z, count, 0.05D, 0.05D, 0.05D, speed);
        }
    }

    /**
     * Uses the same half-height center as aimPoint and the effect methods.
     */
    private static Vec3 centerOf(LivingEntity entity) {
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    /**
     * An enemy must pass m_6084_(), must not be the player, and must give false for
     * m_7307_(player).
     */
    private static boolean isEnemy(Player player, LivingEntity entity) {
        return entity.m_6084_() && entity != player && !entity.m_7307_(player);
    }

    /**
     * Sums the levels of 21 modifiers; traits that also give their own bonus in spellTuning are
     * counted here as well.
     */
    private static int magicResonance(IToolStackView tool) {
        int resonance = 0;
        resonance += level(tool, SweetMagicModifierIds.MAGIC_MASTERY);
        resonance += level(tool, SweetMagicModifierIds.MAGIA_FLUX);
        resonance += level(tool, SweetMagicModifierIds.MAGIA_GROVE);
        resonance += level(tool, SweetMagicModifierIds.AETHER_DRIFT);
        resonance += level(tool, SweetMagicModifierIds.COSMIC_RADIANCE);
        resonance += level(tool, SweetMagicModifierIds.ENDER_PHASE);
        resonance += level(tool, SweetMagicModifierIds.REDBERYL_BLOOM);
        resonance += level(tool, SweetMagicModifierIds.PURE_FOCUS);
        resonance += level(tool, SweetMagicModifierIds.PRISMATIC_FOCUS);
        resonance += level(tool, SweetMagicModifierIds.VOLTIC_ARC);
        resonance += level(tool, SweetMagicModifierIds.WISH_GRACE);
        resonance += level(tool, SweetMagicModifierIds.STARDUST_OATH);
        resonance += level(tool, SweetMagicModifierIds.STELLAR_CASCADE);
        resonance += level(tool, SweetMagicModifierIds.PHASE_LANCE);
        resonance += level(tool, SweetMagicModifierIds.GENESIS_OVERDRIVE);
        resonance += level(tool, SweetMagicModifierIds.STARBOUND_CIRCUIT);
        resonance += level(tool, SweetMagicModifierIds.PHASE_CASTING);
        resonance += level(tool, SweetMagicModifierIds.BLOODFLAME_HEX);
        resonance += level(tool, SweetMagicModifierIds.PRISM_CALIBRATION);
        resonance += level(tool, SweetMagicModifierIds.SPELL_CIRCUIT);
        resonance += level(tool, SweetMagicModifierIds.INVERSE_ROULETTE);
        return resonance;
    }

    private static int level(IToolStackView tool, ModifierId id) {
        return tool == null || id == null ? 0 : Math.max(0, tool.getModifierLevel(id));
    }

    /**
     * A null player never counts as moving; otherwise any one of m_20142_(), a false m_20096_(),
     * or m_20184_().m_165925_() above 0.02 is enough.
     */
    private static boolean isMoving(Player player) {
        return player != null && (player.m_20142_() || !player.m_20096_()
                || player.m_20184_().m_165925_() > 0.02D);
    }

    private static boolean isAstralSpell(BaseMagicItem magic) {
        SMElement element = magic.getElement();
        SMElement subElement = magic.getSubElement();
        return isAstralElement(element) || isAstralElement(subElement);
    }

    /**
     * Astral means one of SHINE, DARK, GRAVITY, TIME or BLAST; a null element is never astral.
     */
    private static boolean isAstralElement(SMElement element) {
        return element != null && element.is(new SMElement[] {SMElement.SHINE, SMElement.DARK, SMElement.GRAVITY,
                SMElement.TIME, SMElement.BLAST});
    }

    /**
     * The multipliers are neutral at 1.0 and the two counts are neutral at 0; DEFAULT holds
     * exactly these values and is what spellTuning returns for a null tool or magic.
     */
    record SpellTuning(float damageMultiplier, float rangeMultiplier, float radiusMultiplier,
            float durationMultiplier, float pullMultiplier, float executeMultiplier,
            float refundMultiplier, int extraTargets, int fireSeconds) {
        private static final SpellTuning DEFAULT = new SpellTuning(1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
                1.0F, 1.0F, 0, 0);
    }
}

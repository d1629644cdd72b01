/*
 * Casts a three-beam spell that strikes up to a capped number of enemies in front of the player,
 * strips their beneficial effects and applies effects to them. Each hit also echoes onto nearby
 * enemies. onItemAction derives range, width, target cap and base damage from the wand's scaled
 * power, the PHASE_LANCE level and the spell tuning. refractedTargets picks and orders the
 * victims, and each one goes through damage, effect clearing and refractEcho. Optional modifier
 * branches then reuse the same base damage and target list: phase casting trail, prism pulse,
 * voltic chain, bloodflame burst, caster buffs and a lucky-wish roll. Server-side particles and
 * sounds finish the cast.
 */
package com.zalvibex.item.magic;

import com.zalvibex.Modifier.SweetMagicModifierIds;
import com.zalvibex.Modifier.SweetMagicSpellSynergy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;
import sweetmagic.init.SoundInit;
import sweetmagic.init.item.magic.BaseMagicItem;

public class PhaseRefractionMagic extends BaseMagicItem {
  /**
   * TIER feeds both the super constructor and the tier line that addTip adds, so the two stay in
   * step.
   */
  private static final int TIER = 5;
  private static final int RECAST_TIME = 640;
  private static final int USE_MF = 76000;

  public PhaseRefractionMagic() {
    // The SHOT type, the TIME and SHINE elements, tier, recast time and MF cost are all handed to
    // BaseMagicItem, which owns them from here on.
    super("magic_phase_refraction", SMMagicType.SHOT, SMElement.TIME, SMElement.SHINE, TIER, RECAST_TIME, USE_MF, false, "magic_phase_refraction");
  }

  public boolean onItemAction(final PlayerInfo playerInfo, final WandInfo wandInfo, final MagicInfo magicInfo) {
    // Client side reports success without acting, so all damage and effect changes happen only on
    // the server.
    if (playerInfo.client()) return true;

    final var player = playerInfo.player();
    final var level = playerInfo.world();
    final var stack = wandInfo.stack();
    final var tool = SweetMagicSpellSynergy.getToolView(stack);
    // With no tool view, phaseLevel is 0, which turns off refractEcho, the phase caster buffs and
    // the phase bonuses in width, cap and damage.
    final int phaseLevel = tool == null ? 0 : tool.getModifierLevel(SweetMagicModifierIds.PHASE_LANCE);
    final var tuning = MaterialMagicHelper.spellTuning(tool, player, this);
    final float scaledPower = MaterialMagicHelper.scaledPower(this, wandInfo, 112F);
    final float panelBase = MaterialMagicHelper.panelSpellDamage(player, stack, tool, 4F, 620F);
    // Power adds at most 26 to the base 20, reached at scaledPower 130; for example scaledPower
    // 100 gives 20 + 20 = 40 before the range multiplier.
    final double range = (20D + Math.min(26D, scaledPower * 0.20D)) * tuning.rangeMultiplier();
    // The power and phase bonus is capped at 2.8; for example scaledPower 100 and phaseLevel 2
    // give 1.6 + min(2.8, 1.4 + 0.56) = 3.56 before the radius multiplier.
    final double width = (1.6D + Math.min(2.8D, scaledPower * 0.014D + phaseLevel * 0.28D)) * tuning.radiusMultiplier();
    final var hit = MaterialMagicHelper.lookPoint(player, range);
    // Up to 8 targets plus 4 per phase level plus tuning extras, so phaseLevel 2 allows 16 before
    // extras.
    final var targets = refractedTargets(level, player, range, width, 8 + phaseLevel * 4 + tuning.extraTargets());
    // For example scaledPower 100 and phaseLevel 2 give 34 + 100 × 1.32 + panelBase = 166 +
    // panelBase, then scaled by the damage multiplier; every later branch takes its damage as a
    // fraction of this value.
    final float mainDamage = (34F + scaledPower * (1.06F + phaseLevel * 0.13F) + panelBase) * tuning.damageMultiplier();
    for (int i = 0; i < targets.size(); i++) {
      final var target = targets.get(i);
      // primed is decided from the same two effects the loop applies at its end, so a target hit
      // by an earlier cast takes the boosted and extra hits.
      final boolean primed = target.m_21023_(MobEffects.f_19619_) || target.m_21023_(MobEffects.f_19613_);
      // Damage fades by 5.5% per rank in the sorted list but never below 70%: rank 0 takes 100%,
      // rank 5 takes 72.5%, and rank 6 onward is held at 70%.
      final float jumpFade = Math.max(0.7F, 1F - i * 0.055F);
      MaterialMagicHelper.magicDamage(player, target, mainDamage * jumpFade * (primed ? 1.70F : 1F));
      // The extra hit scales with the target's m_21233_ value and is capped at 260; for example
      // phaseLevel 2 gives a factor of 0.15, so a value of 1000 yields 150.
      if (primed) MaterialMagicHelper.magicDamage(player, target, Math.min(260F, target.m_21233_() * (0.09F + 0.03F * Math.max(1, phaseLevel))));
      // Clearing runs after damage and before the new effects are added, so the effects this spell
      // applies are not stripped again in the same pass.
      clearBeneficialEffectsExceptGlowing(level, target, phaseLevel);
      target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 220, 0, true, false));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140 + 20 * Math.max(1, phaseLevel), Math.min(2, phaseLevel), true, false));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, Math.min(2, phaseLevel), true, false));
      MaterialMagicHelper.applySpellAftershock(target, tuning);
      // The echo gets the unfaded mainDamage, so the rank fade does not carry over to the echo;
      // one entity can be echoed by several primaries.
      refractEcho(level, player, target, mainDamage, phaseLevel, tuning);
    }
    final int effectivePhaseCasting = MaterialMagicHelper.effectivePhaseCastingLevel(tool);
    if (effectivePhaseCasting > 0 && MaterialMagicHelper.moving(player)) {
      // dash is offset from the look point along the look direction by 0.85 of the beam width, and
      // it serves as the center of the trail search.
      final var dash = hit.m_82546_(player.m_20154_().m_82541_().m_82490_(width * 0.85D));
      // At most 3 plus the casting level plus half the tuning extras are caught; integer division
      // drops an odd extra.
      final var trailTargets = MaterialMagicHelper.enemiesAround(level, player, dash, width * 0.58D, 3 + effectivePhaseCasting + Math.max(0, tuning.extraTargets() / 2));
      for (int i = 0; i < trailTargets.size(); i++) {
        final var target = trailTargets.get(i);
        // Targets alternate sides by index parity, even to -1 and odd to +1, so the trail splits
        // them to both flanks of the beam.
        final var side = MaterialMagicHelper.sidePoint(player, hit, width * 0.42D, (i & 1) == 0 ? -1D : 1D);
        MaterialMagicHelper.pullToward(target, side, (0.45D + effectivePhaseCasting * 0.06D) * tuning.pullMultiplier());
        MaterialMagicHelper.magicDamage(player, target, mainDamage * (0.34F + effectivePhaseCasting * 0.045F));
        clearBeneficialEffectsExceptGlowing(level, target, effectivePhaseCasting);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, true, false));
        // The amplifier is casting level minus one, so level 1 gives amplifier 0.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, Math.min(2, effectivePhaseCasting - 1), true, false));
        MaterialMagicHelper.applySpellAftershock(target, tuning);
      }
      if (level instanceof ServerLevel serverLevel) {
        final var body = player.m_20182_().m_82520_(0D, player.m_20206_() * 0.60D, 0D);
        MaterialMagicHelper.sendParticleLine(serverLevel, ParticleTypes.f_123789_, body, dash, 7, 4, 0.040D, 0.040D);
        MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123789_, dash, 42, width * 0.22D, 0.08D);
      }
    }
    final int effectivePrism = MaterialMagicHelper.effectivePrismLevel(tool);
    if (effectivePrism > 0)
      MaterialMagicHelper.prismPulse(level, player, hit, width * 1.85D, mainDamage * (0.24F + effectivePrism * 0.03F), effectivePrism, 4 + effectivePrism + Math.max(0, tuning.extraTargets() / 2), tuning);
    final int effectiveVoltic = MaterialMagicHelper.modifierLevel(tool, SweetMagicModifierIds.VOLTIC_ARC);
    if (effectiveVoltic > 0)
      MaterialMagicHelper.chainLightning(level, player, targets, mainDamage * (0.14F + effectiveVoltic * 0.032F), effectiveVoltic, 2 + effectiveVoltic + Math.max(0, tuning.extraTargets() / 2), 3.8D + effectiveVoltic * 0.55D);
    final int effectiveBloodflame = MaterialMagicHelper.effectiveBloodflameLevel(tool);
    if (effectiveBloodflame > 0)
      MaterialMagicHelper.bloodflameBurst(level, player, targets, mainDamage * (0.16F + effectiveBloodflame * 0.025F), effectiveBloodflame, 3 + effectiveBloodflame + tuning.fireSeconds(), 1 + effectiveBloodflame);
    if (phaseLevel > 0) {
      // These caster effects need at least one PHASE_LANCE level; durations grow 15 or 20 per
      // level before the duration multiplier.
      player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, Math.round((60 + phaseLevel * 15) * tuning.durationMultiplier()), 0, true, false));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, Math.round((100 + phaseLevel * 20) * tuning.durationMultiplier()), Math.min(3, phaseLevel), true, false));
      // phaseLevel is at least 1 here, so min(2, phaseLevel - 1) lies between 0 and 2.
      player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Math.round(60F * tuning.durationMultiplier()), Math.min(2, phaseLevel - 1), true, false));
    }
    final int grace = MaterialMagicHelper.modifierLevel(tool, SweetMagicModifierIds.WISH_GRACE);
    // grace comes from WISH_GRACE and, together with the two float arguments, is passed to
    // luckyWish to decide the roll.
    if (MaterialMagicHelper.luckyWish(player, grace, 0.07F, 0.32F)) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, Math.round(140F * tuning.durationMultiplier()), Math.min(2, grace - 1), true, false));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, Math.round(90F * tuning.durationMultiplier()), Math.min(3, grace), true, false));
      if (level instanceof ServerLevel serverLevel)
        MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123767_, player.m_20182_().m_82520_(0D, player.m_20206_() * 0.70D, 0D), 18 + grace * 5, 0.80D, 0.05D);
    }
    playSound(player, SoundInit.LASER_SHOT, 0.45F, 1.35F);
    playSound(player, SoundInit.FLASH, 0.35F, 1.45F);
    // Sounds and particles run after all effects, whether or not any target was found.
    spawnParticles(level, player, hit, width);
    return true;
  }

  public List<MutableComponent> magicToolTip(final List<MutableComponent> list) {
    // magicToolTip adds the same two lines as addTip, but without the tier line.
    list.add(Component.m_237115_("tooltip.sweetmagictinker.magic_phase_refraction").m_130940_(ChatFormatting.AQUA));
    list.add(Component.m_237115_("tooltip.sweetmagictinker.magic_phase_refraction.synergy").m_130940_(ChatFormatting.GRAY));
    return list;
  }

  public void addTip(final ItemStack stack, final List<Component> list) {
    list.add(tierTip(TIER));
    list.add(Component.m_237115_("tooltip.sweetmagictinker.magic_phase_refraction").m_130940_(ChatFormatting.AQUA));
    list.add(Component.m_237115_("tooltip.sweetmagictinker.magic_phase_refraction.synergy").m_130940_(ChatFormatting.GRAY));
  }

  private void refractEcho(final Level level, final Player player, final LivingEntity primary, final float damage, final int phaseLevel, final MaterialMagicHelper.SpellTuning tuning) {
    // Without PHASE_LANCE no echo happens at all.
    if (phaseLevel <= 0) return;
    // The radius grows 0.65 per phase level from 2.6, and the cap is 1 plus the level plus a third
    // of the extras; the primary may use one of those slots.
    final var targets = MaterialMagicHelper.enemiesAround(level, player, primary.m_20182_(), (2.6D + phaseLevel * 0.65D) * tuning.radiusMultiplier(), 1 + phaseLevel + Math.max(0, tuning.extraTargets() / 3));
    for (final var target : targets) {
      // Skipping the primary keeps it from taking echo damage on top of its main hit.
      if (target == primary) continue;
      // For example phaseLevel 2 gives 0.64 of the unfaded main damage.
      MaterialMagicHelper.magicDamage(player, target, damage * (0.40F + phaseLevel * 0.12F));
      clearBeneficialEffectsExceptGlowing(level, target, phaseLevel);
      target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 140, 0, true, false));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, Math.min(2, phaseLevel - 1), true, false));
      MaterialMagicHelper.applySpellAftershock(target, tuning);
    }
  }

  private void clearBeneficialEffectsExceptGlowing(final Level level, final LivingEntity target, final int phaseLevel) {
    // Effects are gathered first and removed after the loop, so nothing is removed while the
    // target's effect collection is being walked.
    final var cleared = new ArrayList<MobEffect>();
    for (final var effectInstance : target.m_21220_()) {
      final var effect = effectInstance.m_19544_();
      // f_19619_ is kept even though the loop would otherwise check its category, since the cast
      // reapplies it as a marker.
      if (effect == MobEffects.f_19619_) continue;
      if (effect.m_19483_() == MobEffectCategory.BENEFICIAL) cleared.add(effect);
    }
    // A target with nothing to strip gets no particles.
    if (cleared.isEmpty()) return;
    for (final var effect : cleared) target.m_21195_(effect);
    if (level instanceof ServerLevel serverLevel) {
      final var center = target.m_20182_().m_82520_(0D, target.m_20206_() * 0.55D, 0D);
      // The particle count grows with the number of stripped effects; for example 2 effects at
      // phaseLevel 1 give 10 + 10 + 2 = 22.
      MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123771_, center, 10 + cleared.size() * 5 + Math.max(0, phaseLevel) * 2, 0.32D, 0.04D);
      MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123789_, center, 8 + cleared.size() * 4, 0.24D, 0.05D);
    }
  }

  // Casts three horizontal beams (left, center, right) and ranks hits by distance along the beam plus lateral offset.
  private List<LivingEntity> refractedTargets(final Level level, final Player player, final double range, final double width, final int maxTargets) {
    // The beams start at 75% of the player's height, the same origin that spawnParticles uses for
    // its lines.
    final var origin = player.m_20182_().m_82520_(0D, player.m_20206_() * 0.75D, 0D);
    final var forward = player.m_20154_().m_82541_();
    // The side beams lie 13 degrees either side of the look direction in the horizontal plane.
    final var leftForward = rotateHorizontal(forward, -13D);
    final var rightForward = rotateHorizontal(forward, 13D);
    final var directions = new Vec3[] { leftForward, forward, rightForward };
    // A cube with half-side equal to the range bounds the search; the beam test then trims it to
    // the cone.
    final var area = new AABB(origin.f_82479_ - range, origin.f_82480_ - range, origin.f_82481_ - range, origin.f_82479_ + range, origin.f_82480_ + range, origin.f_82481_ + range);
    // The caster and entities allied to the caster, as judged by m_7307_, are left out.
    final var nearby = level.m_6443_(LivingEntity.class, area, living -> living.m_6084_() && living != player && !living.m_7307_(player));
    final var scored = new LinkedHashMap<LivingEntity, Double>();
    for (final var living : nearby) {
      final var center = living.m_20182_().m_82520_(0D, living.m_20206_() * 0.50D, 0D);
      for (int i = 0; i < directions.length; i++) {
        final var direction = directions[i];
        final var toTarget = center.m_82546_(origin);
        // The projection of the offset onto the beam direction gives the distance along that beam.
        final double forwardDistance = toTarget.m_82526_(direction);
        // Entities closer than 1.2 or beyond the range along this beam are ignored for this beam
        // only.
        if (forwardDistance < 1.2D || forwardDistance > range) continue;
        final var closest = origin.m_82549_(direction.m_82490_(forwardDistance));
        // Wider entities get a wider hit tube: the width plus 0.65 of the entity's m_20205_ value.
        final double beamRadius = width + living.m_20205_() * 0.65D;
        final double lateral = center.m_82554_(closest);
        if (lateral > beamRadius) continue;
        // Lateral miss counts 1.75 times as much as distance, and the beam index adds a small
        // tie-break; for example forward 10 and lateral 1 on the center beam score 10 + 1.75 +
        // 0.04 = 11.79.
        final double score = forwardDistance + lateral * 1.75D + i * 0.04D;
        // An entity hit by more than one beam keeps its lowest score, so it appears once.
        scored.merge(living, score, Math::min);
      }
    }
    final var list = new ArrayList<>(scored.entrySet());
    // The LinkedHashMap keeps search order, so equal scores stay in that order after the stable
    // sort.
    list.sort(Comparator.comparingDouble(entry -> entry.getValue()));
    final var result = new ArrayList<LivingEntity>();
    for (final var entry : list) {
      result.add(entry.getKey());
      // The cap is checked after adding, so a maxTargets of 0 or less still returns one entity
      // when any was hit.
      if (result.size() >= maxTargets) break;
    }
    return result;
  }

  private Vec3 rotateHorizontal(final Vec3 vec, final double degrees) {
    final double radians = Math.toRadians(degrees);
    final double cos = Math.cos(radians);
    final double sin = Math.sin(radians);
    // The x and z parts are rotated by the standard 2D formula, y is kept as is, and the result is
    // normalized again.
    return new Vec3(vec.f_82479_ * cos - vec.f_82481_ * sin, vec.f_82480_, vec.f_82479_ * sin + vec.f_82481_ * cos).m_82541_();
  }

  private void spawnParticles(final Level level, final Player player, final Vec3 hit, final double width) {
    if (level instanceof ServerLevel serverLevel) {
      final var origin = player.m_20182_().m_82520_(0D, player.m_20206_() * 0.75D, 0D);
      serverLevel.m_8767_(ParticleTypes.f_123810_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 24, 0.15D, 0.15D, 0.15D, 0.02D);
      // A main line runs to the look point, with side lines to points 0.75 of the width left and
      // right.
      MaterialMagicHelper.sendParticleLine(serverLevel, ParticleTypes.f_175830_, origin, hit, 10, 3, 0.025D, 0.030D);
      MaterialMagicHelper.sendParticleLine(serverLevel, ParticleTypes.f_123810_, origin, MaterialMagicHelper.sidePoint(player, hit, width * 0.75D, -1D), 9, 2, 0.020D, 0.020D);
      MaterialMagicHelper.sendParticleLine(serverLevel, ParticleTypes.f_123810_, origin, MaterialMagicHelper.sidePoint(player, hit, width * 0.75D, 1D), 9, 2, 0.020D, 0.020D);
      MaterialMagicHelper.sendParticleRing(serverLevel, ParticleTypes.f_175830_, hit, width * 0.42D, 24, 2, 0.060D);
      MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_175830_, hit, 96, width * 0.38D, 0.12D);
      MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123789_, hit, 72, width * 0.44D, 0.07D);
    }
  }
}

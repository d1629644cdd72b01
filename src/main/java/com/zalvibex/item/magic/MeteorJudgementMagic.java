/*
 * Casts a server-side meteor strike at the player's aim point, scaled by wand power, charge,
 * material tuning and any stored meteor heat. The cast first spends heat, then derives range,
 * radius, target cap and impact, and damages, pulls and afflicts every enemy found. Optional
 * modifier levels add chained follow-ups over the same enemy list. Heat is refunded afterwards, so
 * a cast drains up to its request and can then refill the store. The particle helpers send meteor
 * effects only to nearby players, along a sky-to-ground path.
 */
package com.zalvibex.item.magic;

import com.zalvibex.Modifier.StellarCascadeModifier;
import com.zalvibex.Modifier.SweetMagicModifierIds;
import com.zalvibex.Modifier.SweetMagicSpellSynergy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;
import sweetmagic.init.SoundInit;
import sweetmagic.init.item.magic.BaseMagicItem;

/**
 * A heavy meteor spell with its own synergy path.
 * Stellar Cascade consumes stored meteor heat to strengthen the strike and refunds heat on hits,
 * while Wish Grace can add extra heat. Nothing here clears spell cooldowns.
 */
public class MeteorJudgementMagic extends BaseMagicItem {

	/**
	 * Shared by the constructor and the tier line in addTip, so both report the same tier.
	 */
	private static final int TIER = 5;
	/**
	 * Also fed to panelSpellDamage, so the charge bonus is tied to this recast value.
	 */
	private static final int RECAST_TIME = 900;
	private static final int USE_MF = 72000;
	/**
	 * Squared distance, so players can be checked without a square root; 128 blocks becomes 16384.
	 */
	private static final double METEOR_VISIBILITY_RANGE_SQR = 128.0D * 128.0D;

	public MeteorJudgementMagic() {
		super("magic_meteor_judgement", SMMagicType.CHARGE, SMElement.GRAVITY, SMElement.BLAST, TIER, RECAST_TIME, USE_MF, false, "magic_meteor_judgement");
	}

	@Override
	public boolean onItemAction(final PlayerInfo playerInfo, final WandInfo wandInfo, final MagicInfo magicInfo) {
		// Only the server runs the spell; the client returns true with no effect.
		if (playerInfo.client()) return true;

		final Player player = playerInfo.player();
		final Level level = playerInfo.world();
	final IToolStackView tool = SweetMagicSpellSynergy.getToolView(wandInfo.stack());
	final int meteorLevel = tool == null ? 0 : tool.getModifierLevel(SweetMagicModifierIds.STELLAR_CASCADE);
	// Heat must be spent before radius and impact are computed, because both scale with the
	// returned amount. Without the modifier, nothing is spent and the amount is 0.
	final int consumedHeat = meteorLevel > 0 ? StellarCascadeModifier.consumeMeteorHeat(tool, 6) : 0;
	final MaterialMagicHelper.SpellTuning tuning = MaterialMagicHelper.spellTuning(tool, player, this);
	final float mf = MaterialMagicHelper.scaledPower(this, wandInfo, 128);
		final float charge = MaterialMagicHelper.panelSpellDamage(player, wandInfo.stack(), tool, 4.8F, RECAST_TIME);
	// Example: mf 100 gives min(22, 16) = 16, so the range is 36 before the tuning multiplier.
	final double range = (20.0D + Math.min(22.0D, mf * 0.16D)) * tuning.rangeMultiplier();
	// The bonus is capped at 7.2. Example: mf 100, 6 heat and level 2 gives 4 + 2.7 + 1.4 = 8.1,
	// which is capped, so baseRadius is 13.0.
	final double baseRadius = 5.8D + Math.min(7.2D, mf * 0.04D + consumedHeat * 0.45D + meteorLevel * 0.7D);
	final double radius = baseRadius * tuning.radiusMultiplier();
	final Vec3 center = MaterialMagicHelper.aimPoint(player, range, 5.5D + meteorLevel * 0.75D);
	final List<LivingEntity> enemies = MaterialMagicHelper.enemiesAround(level, player, center, radius, 18 + meteorLevel * 5 + tuning.extraTargets());
	// Each point of heat adds 12 plus 4 per level. Example: mf 100, 6 heat and level 2 gives 42 +
	// 118 + 120 = 280 plus charge, before the damage multiplier.
	final float impact = (42.0F + mf * 1.18F + charge + consumedHeat * (12.0F + meteorLevel * 4.0F)) * tuning.damageMultiplier();
	int kills = 0;

	for (final LivingEntity enemy : enemies) {
			// Math.max(1, ...) keeps a minimum pull even without the modifier.
			MaterialMagicHelper.pullToward(enemy, center, (0.55D + 0.08D * Math.max(1, meteorLevel)) * tuning.pullMultiplier());
			final double dist = Math.sqrt(enemy.m_20238_(center));
			// The reduction grows by 0.45 per radius of distance and is capped at 0.55. A target
			// at the center takes full impact, and one at the radius edge takes 0.55 of it. The
			// max(1, radius) guard avoids dividing by a tiny radius.
			final float falloff = 1.0F - (float) Math.min(0.55D, dist / Math.max(1.0D, radius) * 0.45D);
			MaterialMagicHelper.magicDamage(player, enemy, impact * falloff);

			// Example: level 2 with 6 heat gives 0.12 + 0.07 + 0.15 = 0.34 times the tuning
			// multiplier. The cap never exceeds 0.52.
			final float executeCap = Math.min(0.52F, (0.12F + 0.035F * Math.max(1, meteorLevel) + 0.025F * consumedHeat) * tuning.executeMultiplier());
			if (enemy.m_6084_() && enemy.m_21223_() <= enemy.m_21233_() * executeCap) {
				// The finishing damage is capped at 620 after tuning, so targets with large values
				// cannot receive unbounded hits.
				final float execute = Math.min(620.0F, (enemy.m_21233_() * (0.24F + 0.04F * Math.max(1, meteorLevel)) + mf * 0.45F + charge * 0.35F) * tuning.damageMultiplier());
				if (MaterialMagicHelper.magicDamageAndCheckKill(player, enemy, execute)) kills++;
			} else if (!enemy.m_6084_()) {
				kills++;
			}

			enemy.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 180, 0, true, false));
			// The amplifier uses meteorLevel directly, so it is 0 without the modifier and at most
			// 3. The duration still uses at least level 1, giving 120 ticks.
			enemy.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100 + 20 * Math.max(1, meteorLevel), Math.min(3, meteorLevel), true, false));
			enemy.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100 + 20 * Math.max(1, meteorLevel), Math.min(2, meteorLevel), true, false));
			// Example: 6 heat at level 2 gives 3 + 2 + 3 = 8.
			enemy.m_20254_(3 + Math.max(1, meteorLevel) + consumedHeat / 2);
			MaterialMagicHelper.applySpellAftershock(enemy, tuning);
		}

		final int voltic = MaterialMagicHelper.modifierLevel(tool, SweetMagicModifierIds.VOLTIC_ARC);
	if (voltic > 0) {
		// These follow-ups run after the main loop, so they act on the same list, including
		// enemies the loop already finished.
		MaterialMagicHelper.chainLightning(level, player, enemies, impact * (0.15F + 0.035F * voltic), voltic, 3 + voltic + Math.max(0, tuning.extraTargets() / 2), 4.5D + voltic * 0.65D);
	}

		final int bloodflame = MaterialMagicHelper.effectiveBloodflameLevel(tool);
	if (bloodflame > 0) {
		MaterialMagicHelper.bloodflameBurst(level, player, enemies, impact * (0.18F + bloodflame * 0.025F), bloodflame, 3 + bloodflame + tuning.fireSeconds(), 2 + bloodflame);
	}

		final int prism = MaterialMagicHelper.effectivePrismLevel(tool);
	if (prism > 0) {
			// Two offset points at 0.72 of the radius, one on each side of the center, each get a
			// smaller pulse of 0.46 of the radius.
			final Vec3 left = MaterialMagicHelper.sidePoint(player, center, radius * 0.72D, -1.0D);
			final Vec3 right = MaterialMagicHelper.sidePoint(player, center, radius * 0.72D, 1.0D);
			MaterialMagicHelper.prismPulse(level, player, left, radius * 0.46D, impact * (0.24F + prism * 0.035F), prism, 3 + prism + Math.max(0, tuning.extraTargets() / 2), tuning);
			MaterialMagicHelper.prismPulse(level, player, right, radius * 0.46D, impact * (0.24F + prism * 0.035F), prism, 3 + prism + Math.max(0, tuning.extraTargets() / 2), tuning);
	}

	// No heat is refunded if the cast hit nothing, which prevents free refills from empty casts.
	if (tool != null && meteorLevel > 0 && !enemies.isEmpty()) {
		// With the modifier present, the refund is at least 4 before the cap of 6. Example: level
		// 2, 1 kill and 9 enemies gives 2 + 2 + 1 + 3 = 8, which is capped to 6.
		final int refund = Math.min(6, 2 + meteorLevel + kills + Math.max(1, enemies.size() / 3));
			StellarCascadeModifier.addMeteorHeat(tool, MaterialMagicHelper.tunedAmount(refund, tuning.refundMultiplier()));
			final int wish = MaterialMagicHelper.modifierLevel(tool, SweetMagicModifierIds.WISH_GRACE);
			if (MaterialMagicHelper.luckyWish(player, wish, 0.08F, 0.36F)) {
				// The Wish Grace bonus is added untuned, on top of the tuned refund.
				StellarCascadeModifier.addMeteorHeat(tool, 1 + wish);
				if (level instanceof ServerLevel serverLevel) {
					MaterialMagicHelper.sendParticles(serverLevel, net.minecraft.core.particles.ParticleTypes.f_123767_, center, 24 + wish * 6, radius * 0.18D, 0.05D);
				}
			}
	}

	this.playSound(player, SoundInit.STARDUST, 0.55F, 0.72F);
	this.playSound(player, SoundInit.SHOCK_WAVE, 0.45F, 0.85F);
	spawnParticles(level, center, radius);
		return true;
	}

	@Override
	public List<MutableComponent> magicToolTip(final List<MutableComponent> toolTip) {
		// Adds the same two lines that addTip uses, without the tier line, and returns the passed
		// list itself.
		toolTip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_meteor_judgement").m_130940_(ChatFormatting.GOLD));
		toolTip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_meteor_judgement.synergy").m_130940_(ChatFormatting.GRAY));
		return toolTip;
	}

	@Override
	public void addTip(final ItemStack stack, final List<Component> toolTip) {
		toolTip.add(tierTip(TIER));
		toolTip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_meteor_judgement").m_130940_(ChatFormatting.GOLD));
		toolTip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_meteor_judgement.synergy").m_130940_(ChatFormatting.GRAY));
	}

	private void spawnParticles(final Level level, final Vec3 center, final double radius) {
		if (level instanceof ServerLevel serverLevel) {
			// The three anchors run from high above and offset from the center down to just above
			// it, so the lines below draw a slanted fall.
			final Vec3 sky = center.m_82520_(-7.0D, 34.0D, -7.0D);
			final Vec3 meteorBody = center.m_82520_(-2.6D, 13.0D, -2.6D);
			final Vec3 ground = center.m_82520_(0.0D, 0.2D, 0.0D);

			sendMeteorParticles(serverLevel, ParticleTypes.f_123744_, sky, 36, 0.42D, 0.10D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123756_, sky, 12, 0.26D, 0.04D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123747_, sky, 1, 0.02D, 0.0D);

			sendMeteorParticleLine(serverLevel, ParticleTypes.f_123744_, sky, meteorBody, 12, 4, 0.11D, 0.08D);
			sendMeteorParticleLine(serverLevel, ParticleTypes.f_123744_, meteorBody, ground, 14, 5, 0.09D, 0.10D);
			sendMeteorParticleLine(serverLevel, ParticleTypes.f_123756_, sky, ground, 18, 2, 0.06D, 0.04D);
			sendMeteorParticleLine(serverLevel, ParticleTypes.f_123777_, sky, ground, 16, 1, 0.12D, 0.02D);

			sendMeteorParticleRing(serverLevel, ParticleTypes.f_123744_, ground, radius * 0.58D, 28, 2, 0.06D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123812_, ground, 3, 0.22D, 0.0D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123747_, ground, 1, 0.02D, 0.0D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123756_, ground, 45, radius * 0.28D, 0.04D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123744_, ground, 110, radius * 0.42D, 0.11D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123755_, ground, 35, radius * 0.30D, 0.05D);
			sendMeteorParticles(serverLevel, ParticleTypes.f_123789_, ground, 65, radius * 0.48D, 0.08D);
		}
	}

	/**
	 * Each player within the squared range gets its own send. Vertical spread is 0.55 of the
	 * horizontal spread.
	 */
	private static void sendMeteorParticles(final ServerLevel level, final ParticleOptions particle, final Vec3 pos, final int count, final double spread, final double speed) {
		for (final ServerPlayer player : level.m_6907_()) {
			if (player.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) > METEOR_VISIBILITY_RANGE_SQR) continue;
			level.m_8624_(player, particle, true, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, spread, spread * 0.55D, spread, speed);
		}
	}

	private static void sendMeteorParticleLine(final ServerLevel level, final ParticleOptions particle, final Vec3 start, final Vec3 end, final int steps, final int count, final double spread, final double speed) {
		// With steps of 0 or less, the value is clamped to 1, giving just the two endpoints.
		final int safeSteps = Math.max(1, steps);
		// The loop is inclusive, so steps + 1 points are sent, covering both start and end.
		for (int i = 0; i <= safeSteps; i++) {
			final Vec3 point = start.m_165921_(end, (double) i / safeSteps);
			sendMeteorParticles(level, particle, point, count, spread, speed);
		}
	}

	private static void sendMeteorParticleRing(final ServerLevel level, final ParticleOptions particle, final Vec3 center, final double radius, final int points, final int count, final double speed) {
		// At least 8 points are used. The angles exclude 2π, so the first point is not sent twice.
		final int safePoints = Math.max(8, points);
		for (int i = 0; i < safePoints; i++) {
			final double angle = Math.PI * 2.0D * i / safePoints;
			final Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
			// Spread is fixed small so each point stays on the ring's outline.
			sendMeteorParticles(level, particle, point, count, 0.05D, speed);
		}
	}
}

/*
 * Implements a tier 5 area spell that works only on the server. It gathers enemies around an aim
 * point and around the caster, damages each one, may sever those left at low m_21223_(), and
 * applies three effects. It then runs optional bonus stages keyed to tool modifier levels: prism,
 * voltic arc, bloodflame, phase casting and wish grace. The genesis overdrive level scales most
 * numbers, and a successful MF charge switches the spell to a stronger overdrive branch. A kills
 * counter collected across all stages feeds the MF refund and the caster's heal and effects in
 * reinforceCaster.
 */
package com.zalvibex.item.magic;

import com.zalvibex.Modifier.MagiaFluxModifier;
import com.zalvibex.Modifier.SweetMagicModifierIds;
import com.zalvibex.Modifier.SweetMagicSpellSynergy;
import com.zalvibex.util.BIANmodifierutil;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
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

public class GenesisRewriteMagic extends BaseMagicItem {
    private static final int TIER = 5;
    private static final int RECAST_TIME = 1500;
    private static final int USE_MF = 96000;
    /**
     * MF charged per genesis overdrive level before MaterialMagicHelper.reducedCost is applied;
     * for example, level 2 asks reducedCost for 36000. The same number is filled into both synergy
     * tooltips.
     */
    private static final int OVERDRIVE_MF_COST = 18000;

    public GenesisRewriteMagic() {
        super("magic_genesis_rewrite", SMMagicType.NORMAL,
                SMElement.ALL, SMElement.TIME, TIER,
                RECAST_TIME, USE_MF, false, "magic_genesis_rewrite");
    }

    @Override
    public boolean onItemAction(PlayerInfo info, WandInfo wandInfo, MagicInfo magicInfo) {
        // On the client the method reports success at once, so targeting, damage, refunds and
        // particles happen only on the server.
        if (info.client()) {
            return true;
        }

        Player player = info.player();
        Level level = info.world();
        IToolStackView toolView = SweetMagicSpellSynergy.getToolView(wandInfo.stack());
        // Without a tool view the genesis level is 0, which rules out overdrive and skips the
        // final refund.
        int genesisLevel = toolView == null ? 0 : toolView.getModifierLevel(SweetMagicModifierIds.GENESIS_OVERDRIVE);
        int overdriveCost = MaterialMagicHelper.reducedCost(toolView, OVERDRIVE_MF_COST * genesisLevel);
        // The order of these checks matters. MF is consumed only when a tool view exists, the
        // genesis level is positive and the player flag read through m_150110_().f_35937_ is
        // unset. If consumeMF fails, the normal branch runs.
        boolean overdrive = toolView != null
                && genesisLevel > 0
                && (player.m_150110_().f_35937_ || MagiaFluxModifier.consumeMF(toolView, wandInfo.stack(), overdriveCost));

        // A single tuning snapshot supplies the range, radius, damage, target, execute, duration
        // and refund factors for every stage below.
        MaterialMagicHelper.SpellTuning beginTuning = MaterialMagicHelper.spellTuning(toolView, player, this);
        float spellPower = MaterialMagicHelper.scaledPower(this, wandInfo, 180F);
        float spellDamage = MaterialMagicHelper.panelSpellDamage(player, wandInfo.stack(), toolView,
                overdrive ? 7.4F : 6.2F, overdrive ? 2200F : 1500F);
        // Spell power adds 0.12 reach per point, up to 18. For example, power 100 gives 14 + 12 =
        // 26 before rangeMultiplier, and power 150 or more caps the reach at 32.
        double reach = (14.0D + Math.min(18.0D, spellPower * 0.12D)) * beginTuning.rangeMultiplier();
        Vec3 center = MaterialMagicHelper.aimPoint(player, reach, 6.0D + genesisLevel * 0.8D);
        // The radius bonus is capped at 8.5 in total. For example, power 100 at genesis 2 with
        // overdrive gives 4 + 2.3 + 2.5 = 8.8, cut to 8.5, so the radius is 16.5 before
        // radiusMultiplier.
        double radius = (8.0D + Math.min(8.5D, spellPower * 0.04D + genesisLevel * 1.15D + (overdrive ? 2.5D : 0.0D)))
                * beginTuning.radiusMultiplier();

        // A LinkedHashSet merges the two searches, so an enemy found near both the aim point and
        // the caster is hit once, and the aim-point results come first.
        Set<LivingEntity> targets = new LinkedHashSet<>();
        targets.addAll(MaterialMagicHelper.enemiesAround(level, player, center, radius,
                24 + genesisLevel * 8 + beginTuning.extraTargets()));
        // The second search is centred on the caster. Here extraTargets is halved, and a negative
        // value becomes 0.
        targets.addAll(MaterialMagicHelper.enemiesAround(level, player, player.m_20182_(),
                (7.0D + genesisLevel * 1.5D) * beginTuning.radiusMultiplier(),
                12 + genesisLevel * 4 + Math.max(0, beginTuning.extraTargets() / 2)));

        // Overdrive adds 72 per genesis level. For example, power 100, spellDamage 50 and
        // overdrive at level 2 give 88 + 165 + 50 + 144 = 447 before damageMultiplier.
        float baseDamage = (88.0F + spellPower * 1.65F + spellDamage + (overdrive ? 72.0F * genesisLevel : 0.0F))
                * beginTuning.damageMultiplier();
        int kills = 0;

        for (LivingEntity target : targets) {
            // Extra damage scales with the target's m_21233_() and is capped at 900 in overdrive
            // and 380 otherwise. In the normal branch at level 0, max(1, 0) makes the ratio 0.185,
            // so a value of 200 adds 37.
            float hpCut = Math.min(overdrive ? 900.0F : 380.0F,
                    target.m_21233_() * (overdrive ? 0.28F + 0.07F * genesisLevel : 0.16F + 0.025F * Math.max(1, genesisLevel)));
            if (MaterialMagicHelper.rewriteDamageAndCheckKill(player, target, baseDamage + hpCut)) {
                kills++;
            }

            // For example, level 2 with a multiplier of 1 gives 0.36. Level 5 gives 0.57, which
            // the normal-branch cap cuts to 0.54.
            float normalExecuteRatio = (0.22F + 0.07F * Math.max(1, genesisLevel)) * beginTuning.executeMultiplier();
            float executeRatio = Math.min(overdrive ? 0.76F : 0.54F, normalExecuteRatio);
            // This step applies only to targets that still pass m_6084_() after the first hit and
            // whose m_21223_() is at or below that fraction of m_21233_(). The kills counter can
            // rise here as well as from the first hit.
            if (target.m_6084_() && target.m_21223_() <= target.m_21233_() * executeRatio) {
                // The amount is at least 1 before damageMultiplier, and overdrive passes a factor
                // of 1.08 instead of 1.0.
                BIANmodifierutil.SupermodifierAbsoluteSeverance(target, player,
                        Math.max(1.0F, target.m_21223_()) * beginTuning.damageMultiplier(), overdrive ? 1.08F : 1.0F);
                if (!target.m_6084_() || target.m_21223_() <= 0.0F) {
                    kills++;
                }
            }

            // These effects go on every merged target whatever the damage outcome. Amplifiers
            // follow the genesis level up to 4 and 3, so level 0 gives amplifier 0.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 220, 0, true, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 180, Math.min(4, genesisLevel), true, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, Math.min(3, genesisLevel), true, false));
            MaterialMagicHelper.applySpellAftershock(target, beginTuning);
        }

        // Prism makes two pulses: one at the aim point over 0.58 of the radius, and a smaller one
        // around the caster whose radius grows by 1 per prism level.
        int prismLevel = MaterialMagicHelper.effectivePrismLevel(toolView);
        if (prismLevel > 0) {
            MaterialMagicHelper.prismPulse(level, player, center, radius * 0.58D, baseDamage * (0.20F + prismLevel * 0.035F),
                    prismLevel, 5 + prismLevel + Math.max(0, beginTuning.extraTargets() / 2), beginTuning);
            MaterialMagicHelper.prismPulse(level, player, player.m_20182_(), (5.5D + prismLevel) * beginTuning.radiusMultiplier(),
                    baseDamage * (0.14F + prismLevel * 0.025F), prismLevel, 3 + prismLevel, beginTuning);
        }

        // The whole merged set is passed as collected, without removing entities hit or severed
        // above.
        int volticLevel = MaterialMagicHelper.modifierLevel(toolView, SweetMagicModifierIds.VOLTIC_ARC);
        if (volticLevel > 0) {
            MaterialMagicHelper.chainLightning(level, player, targets, baseDamage * (0.13F + volticLevel * 0.03F),
                    volticLevel, 3 + volticLevel + Math.max(0, beginTuning.extraTargets() / 2), 4.2D + volticLevel * 0.65D);
        }

        int bloodflameLevel = MaterialMagicHelper.effectiveBloodflameLevel(toolView);
        if (bloodflameLevel > 0) {
            // tuning.fireSeconds() is added to the fourth numeric argument alongside the
            // bloodflame level.
            MaterialMagicHelper.bloodflameBurst(level, player, targets, baseDamage * (0.16F + bloodflameLevel * 0.025F),
                    bloodflameLevel, 4 + bloodflameLevel + beginTuning.fireSeconds(), 2 + bloodflameLevel);
        }

        int phaseCastingLevel = MaterialMagicHelper.effectivePhaseCastingLevel(toolView);
        // Runs only when moving(player) is true. The shear point is offset sideways from the aim
        // point, and the sign comes from m_217043_().m_188499_(), giving -1 or 1.
        if (phaseCastingLevel > 0 && MaterialMagicHelper.moving(player)) {
            Vec3 shearCenter = MaterialMagicHelper.sidePoint(player, center, radius * 0.55D, player.m_217043_().m_188499_() ? -1.0D : 1.0D);
            List<LivingEntity> sheared = MaterialMagicHelper.enemiesAround(level, player, shearCenter, radius * 0.45D,
                    3 + phaseCastingLevel + Math.max(0, beginTuning.extraTargets() / 2));
            for (LivingEntity target : sheared) {
                // Sheared enemies are not added to targets, so they do not count toward the hit
                // count used for refunds and caster effects, though their kills do.
                if (MaterialMagicHelper.rewriteDamageAndCheckKill(player, target, baseDamage * (0.18F + phaseCastingLevel * 0.035F))) {
                    kills++;
                }
                // The amplifier is phaseCastingLevel - 1, capped at 3, so level 1 gives 0.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, Math.min(3, phaseCastingLevel - 1), true, false));
            }
            if (level instanceof ServerLevel serverLevel) {
                MaterialMagicHelper.sendParticleLine(serverLevel, ParticleTypes.f_123789_, player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.7D, 0.0D),
                        shearCenter, 8, 4, 0.04D, 0.04D);
            }
        }

        int wishLevel = MaterialMagicHelper.modifierLevel(toolView, SweetMagicModifierIds.WISH_GRACE);
        // When luckyWish passes, up to 2 + wishLevel enemies from the merged set that still pass
        // m_6084_() are hit again, lowest m_21223_() first; for example, wish level 1 picks the
        // three lowest.
        if (MaterialMagicHelper.luckyWish(player, wishLevel, 0.075F, 0.35F)) {
            List<LivingEntity> survivors = targets.stream()
                    .filter(LivingEntity::m_6084_)
                    .sorted(Comparator.comparingDouble(LivingEntity::m_21223_))
                    .limit(2L + wishLevel)
                    .toList();
            for (LivingEntity survivor : survivors) {
                // For example, the normal branch with wish 1, m_21233_ 200 and baseDamage 447
                // gives 25 + 98.34 = 123.34, which is under the 260 cap.
                float wishDamage = Math.min(overdrive ? 520.0F : 260.0F,
                        survivor.m_21233_() * (0.10F + wishLevel * 0.025F) + baseDamage * 0.22F);
                if (MaterialMagicHelper.rewriteDamageAndCheckKill(player, survivor, wishDamage)) {
                    kills++;
                }
            }
            // This refund is 4500, plus 1800 per wish level, plus 1200 per survivor, then tuned.
            // It needs a tool view but no genesis level.
            if (toolView != null) {
                MagiaFluxModifier.insertMF(toolView, wandInfo.stack(),
                        MaterialMagicHelper.tunedAmount(4500 + wishLevel * 1800 + survivors.size() * 1200, beginTuning.refundMultiplier()));
            }
            if (level instanceof ServerLevel serverLevel) {
                MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123767_, player.m_20182_()
                        .m_82520_(0.0D, player.m_20206_() * 0.65D, 0.0D), 24 + wishLevel * 7, 1.0D, 0.05D);
            }
        }

        // For example, 10 targets and 3 kills in overdrive at level 2 give 22000 + 27000 + 28000 =
        // 77000 before refundMultiplier. Without overdrive the last term would be 9000.
        if (toolView != null && genesisLevel > 0) {
            int refund = MaterialMagicHelper.tunedAmount(targets.size() * 2200 + kills * 9000
                    + (overdrive ? genesisLevel * 14000 : genesisLevel * 4500), beginTuning.refundMultiplier());
            MagiaFluxModifier.insertMF(toolView, wandInfo.stack(), refund);
        }

        // Uses the merged set size and the kill total from every stage.
        reinforceCaster(player, genesisLevel, overdrive, targets.size(), kills, beginTuning);
        playSound(player, SoundInit.IRIS_FINISH, 0.55F, overdrive ? 0.65F : 0.9F);
        playSound(player, SoundInit.RECAST_CLEAR, 0.45F, 1.1F);
        spawnParticles(level, player, center, radius, overdrive, targets.size());
        return true;
    }

    @Override
    public List<MutableComponent> magicToolTip(List<MutableComponent> tip) {
        // Same two lines as addTip but without the tier line. The synergy key receives
        // OVERDRIVE_MF_COST as its argument.
        tip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_genesis_rewrite").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tip.add(Component.m_237110_("tooltip.sweetmagictinker.magic_genesis_rewrite.synergy", OVERDRIVE_MF_COST).m_130940_(ChatFormatting.GRAY));
        return tip;
    }

    @Override
    public void addTip(ItemStack stack, List<Component> tip) {
        tip.add(tierTip(TIER));
        tip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_genesis_rewrite").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tip.add(Component.m_237110_("tooltip.sweetmagictinker.magic_genesis_rewrite.synergy", OVERDRIVE_MF_COST).m_130940_(ChatFormatting.GRAY));
    }

    private void reinforceCaster(Player player, int genesisLevel, boolean overdrive, int hitCount, int kills,
                                 MaterialMagicHelper.SpellTuning tuning) {
        // The level is floored at 1, so casts without the genesis modifier still heal and apply
        // effects.
        int recoveryLevel = Math.max(1, genesisLevel);
        // For example, m_21233_ 20 in the normal branch at level 1 gives max(6, 2.9) = 6. Five
        // hits and one kill then add min(15, 12.5) = 12.5, for 18.5 before refundMultiplier.
        float heal = Math.max(6.0F, player.m_21233_() * (overdrive ? 0.24F + recoveryLevel * 0.055F : 0.12F + recoveryLevel * 0.025F));
        heal += Math.min(player.m_21233_() * 0.75F, hitCount * 1.5F + kills * 5.0F);
        heal *= tuning.refundMultiplier();
        player.m_5634_(heal);
        // Durations are scaled by durationMultiplier and rounded. This amplifier reaches
        // recoveryLevel + 2 in overdrive, capped at 5.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, Math.round((overdrive ? 320 : 220) * tuning.durationMultiplier()), Math.min(5, recoveryLevel + (overdrive ? 2 : 0)), true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Math.round((overdrive ? 240 : 170) * tuning.durationMultiplier()), Math.min(4, recoveryLevel), true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, Math.round((overdrive ? 260 : 160) * tuning.durationMultiplier()), 0, true, false));

        if (overdrive) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, Math.round(180F * tuning.durationMultiplier()), Math.min(3, recoveryLevel), true, false));
            // The amplifier is recoveryLevel - 1, so level 1 gives 0.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Math.round(160F * tuning.durationMultiplier()), Math.min(3, recoveryLevel - 1), true, false));
        }
    }

    /**
     * Visual only, and it returns early on any level that is not a ServerLevel. The last burst
     * grows by 5 per target from 30 and is capped at 120, which 18 or more targets reach.
     */
    private void spawnParticles(Level level, Player player, Vec3 center, double radius, boolean overdrive, int hitCount) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 eye = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.78D, 0.0D);
        Vec3 waist = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.65D, 0.0D);
        MaterialMagicHelper.sendParticleLine(serverLevel, ParticleTypes.f_123789_, eye, center, 12, overdrive ? 5 : 3, 0.04D, 0.03D);
        MaterialMagicHelper.sendParticleRing(serverLevel, ParticleTypes.f_123810_, center, radius * 0.45D, 34, overdrive ? 3 : 2, 0.02D);
        MaterialMagicHelper.sendParticleRing(serverLevel, ParticleTypes.f_123771_, center.m_82520_(0.0D, 0.2D, 0.0D), radius * 0.22D, 22, 2, 0.03D);
        MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123767_, waist, overdrive ? 90 : 54, 1.8D, 0.10D);
        MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123810_, center, overdrive ? 130 : 76, radius * 0.38D, 0.08D);
        MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123789_, center, overdrive ? 120 : 70, radius * 0.50D, 0.07D);
        MaterialMagicHelper.sendParticles(serverLevel, ParticleTypes.f_123799_, center, Math.min(120, 30 + hitCount * 5), radius * 0.25D, 0.02D);
    }
}

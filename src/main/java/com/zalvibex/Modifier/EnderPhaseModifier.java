/*
 * Scales melee damage by how fast the attacker is moving, then, after a hit that dealt damage, may
 * push the attacker forward, applies effects to both entities, draws particle lines and sounds,
 * and deals a second damage instance. Both hooks read the same clamped value from phaseSpeed, so
 * one speed figure drives the damage multiplier, the dash length and the follow-up damage. The
 * static helpers below are called only from afterMeleeHit, and spawnPhaseTrace does nothing unless
 * the target's level is a ServerLevel.
 */
package com.zalvibex.Modifier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class EnderPhaseModifier extends Modifier implements MeleeDamageModifierHook, MeleeHitModifierHook {
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE, ModifierHooks.MELEE_HIT);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context, float baseDamage, float damage) {
        LivingEntity attacker = context.getAttacker();
        if (damage <= 0 || attacker == null) {
            return damage;
        }
        double speed = phaseSpeed(attacker);
        // Level is floored at 1 and speed is at most 0.45, so the bonus ranges from 0 up to 0.324
        // per level; e.g. speed 0.2 at level 2 gives a bonus of 0.288, turning 10 damage into
        // 12.88.
        float bonus = (float)(speed * 0.72D * Math.max(1, entry.getLevel()));
        return damage * (1.0F + bonus);
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context, float damageDealt) {
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = context.getLivingTarget();
        // Returns early on a null entity, a hit that dealt no damage, or when the target's level
        // has f_46443_ set.
        if (attacker == null || target == null || damageDealt <= 0 || target.m_9236_().f_46443_) {
            return;
        }

        int level = Math.max(1, entry.getLevel());
        double speed = phaseSpeed(attacker);
        boolean lunging = speed >= 0.06D || !attacker.m_20096_() || attacker.m_20142_();

        Vec3 direction = attacker.m_20154_();
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // When the look vector has almost no horizontal part, the flattened attacker-to-target
        // vector is used instead; if that is also near zero, the check on the next condition skips
        // the dash.
        if (horizontal.m_82556_() < 0.001D) {
            horizontal = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        }
        if (lunging && horizontal.m_82556_() > 0.001D) {
            // Dash length is 0.26 + 0.65 × speed + 0.05 × level; e.g. speed 0.16 at level 1 gives
            // 0.26 + 0.104 + 0.05 = 0.414, plus a fixed 0.04 vertical component.
            Vec3 dash = horizontal.m_82541_().m_82490_(0.26D + speed * 0.65D + 0.05D * level);
            attacker.m_20256_(attacker.m_20184_().m_82520_(dash.f_82479_, 0.04D, dash.f_82481_));
            attacker.f_19812_ = true;
        }

        // Effect durations grow with level: 33 ticks for the attacker and 45 for the target at
        // level 1, with the target's amplifier at level - 1.
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 25 + 8 * level, 0, true, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35 + 10 * level, Math.max(0, level - 1), true, false));
        spawnPhaseTrace(attacker, target, level, speed, lunging);

        target.f_19802_ = 0;
        // Follow-up damage is the larger of 1.5 + level and a speed-scaled share of the damage
        // dealt; e.g. 20 dealt at level 1 with speed 0.2 gives 20 × 0.14 × 1.4 = 3.92, which beats
        // the floor of 2.5.
        float phaseDamage = Math.max(1.5F + level, damageDealt * (0.10F + 0.04F * level) * (1.0F + (float)speed * 2.0F));
        target.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), phaseDamage);
    }

    /**
     * Takes the largest of three horizontal speed estimates, raises it to 0.16 when m_20142_ is
     * true and to 0.11 when m_20096_ is false, and caps it at 0.45, so the result always lies in 0
     * to 0.45.
     */
    private static double phaseSpeed(LivingEntity attacker) {
        double motionSpeed = attacker.m_20184_().m_165924_();
        double positionSpeed = Math.hypot(attacker.m_20185_() - attacker.f_19790_, attacker.m_20189_() - attacker.f_19792_);
        double walkSpeed = Math.max(0.0D, attacker.f_19787_ - attacker.f_19867_);
        double speed = Math.max(motionSpeed, Math.max(positionSpeed, walkSpeed));
        if (attacker.m_20142_()) {
            speed = Math.max(speed, 0.16D);
        }
        if (!attacker.m_20096_()) {
            speed = Math.max(speed, 0.11D);
        }
        return Math.min(speed, 0.45D);
    }

    private static void spawnPhaseTrace(LivingEntity attacker, LivingEntity target, int level, double speed, boolean lunging) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 start = centerOf(attacker);
        Vec3 end = centerOf(target);
        // Lunging doubles the per-point particle count of both lines.
        int intensity = lunging ? 2 : 1;
        sendParticleLine(serverLevel, ParticleTypes.f_123760_, start, end, 8 + level, 6 * intensity, 0.10D, 0.16D);
        sendParticleLine(serverLevel, ParticleTypes.f_123789_, start, end, 7 + level, 3 * intensity, 0.06D, 0.07D);
        sendParticles(serverLevel, ParticleTypes.f_123760_, start, 22 + level * 6 + (lunging ? 18 : 0), 0.28D, 0.18D);
        sendParticles(serverLevel, ParticleTypes.f_123789_, end, 30 + level * 8 + (lunging ? 24 : 0), 0.42D, 0.10D);
        sendParticles(serverLevel, ParticleTypes.f_123799_, end, 12 + level * 4, 0.24D + speed, 0.03D);
        sendParticles(serverLevel, ParticleTypes.f_123771_, end.m_82520_(0.0D, 0.35D, 0.0D), 10 + level * 3, 0.22D, 0.04D);

        serverLevel.m_5594_(null, attacker.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, lunging ? 0.46F : 0.30F, 1.35F);
        serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_11757_, SoundSource.PLAYERS, lunging ? 0.36F : 0.24F, 1.55F);
    }

    private static void sendParticles(ServerLevel level, ParticleOptions particle, Vec3 center, int count, double radius, double speed) {
        // Vertical spread is 0.55 of the horizontal radius, flattening each burst.
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, radius, radius * 0.55D, radius, speed);
    }

    private static void sendParticleLine(ServerLevel level, ParticleOptions particle, Vec3 start, Vec3 end, int steps, int count, double spread, double speed) {
        // Steps are floored at 1 so the division below never divides by zero, and the inclusive
        // loop yields steps + 1 points covering both endpoints; e.g. 9 steps at level 1 gives 10
        // points.
        int safeSteps = Math.max(1, steps);
        for (int i = 0; i <= safeSteps; i++) {
            double t = i / (double)safeSteps;
            Vec3 point = start.m_165921_(end, t);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, count, spread, spread, spread, speed);
        }
    }

    private static Vec3 centerOf(LivingEntity entity) {
        // Offsets by half of m_20206_ so particle lines run between mid-body points.
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }
}

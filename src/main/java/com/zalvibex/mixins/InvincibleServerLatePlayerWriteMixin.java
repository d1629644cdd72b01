/*
 * Whether a write counts as late is decided entirely by
 * InvincibleState.blocksLateServerMovementWrite; these hooks never look at the values being
 * written. Both hooks follow one pattern: match a ServerPlayer, ask that check, optionally log a
 * sampled line through InvincibleMovementDebug with the current value and the rejected target,
 * then cancel. Because the mixin targets Entity, every entity's writes pass through these checks,
 * but only ServerPlayer instances can be blocked.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleState;
import com.zalvibex.util.InvincibleMovementDebug;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side guard that drops late position and motion writes to players
 * whose invincible state blocks them.
 */
@Mixin(value = Entity.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleServerLatePlayerWriteMixin
{
    /**
     * The descriptor pins the three-double overload, so the hook binds only to that signature.
     */
    @Inject(method = "setPosRaw(DDD)V", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$keepCompletedServerPosition(
            final double x,
            final double y,
            final double z,
            final CallbackInfo ci)
    {
        final Entity entity = (Entity) (Object) this;

        // The pattern match limits blocking to server players; any other entity always writes
        // through.
        if (entity instanceof ServerPlayer player && InvincibleState.blocksLateServerMovementWrite(player))
        {
            // Sampling only gates the log line; the write is cancelled whether or not a sample is
            // taken.
            if (InvincibleMovementDebug.shouldSample(player))
            {
                InvincibleMovementDebug.log(
                        "SERVER_LATE_POSITION_BLOCKED",
                        "tick=%d current=(%.6f,%.6f,%.6f) blockedTarget=(%.6f,%.6f,%.6f)",
                        player.f_19797_,
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        x,
                        y,
                        z);
            }

            ci.cancel();
        }
    }

    /**
     * The Vec3 descriptor picks the single-vector overload; another setDeltaMovement overload
     * passes through this hook only if it delegates to this one.
     */
    @Inject(method = "setDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$keepCompletedServerMotion(
            final Vec3 motion,
            final CallbackInfo ci)
    {
        final Entity entity = (Entity) (Object) this;

        if (entity instanceof ServerPlayer player && InvincibleState.blocksLateServerMovementWrite(player))
        {
            if (InvincibleMovementDebug.shouldSample(player))
            {
                // The current motion is read before cancelling, so the log pairs the value that is
                // kept with the one that is rejected.
                final Vec3 current = player.m_20184_();
                InvincibleMovementDebug.log(
                        "SERVER_LATE_MOTION_BLOCKED",
                        "tick=%d current=(%.6f,%.6f,%.6f) blockedTarget=(%.6f,%.6f,%.6f)",
                        player.f_19797_,
                        current.f_82479_,
                        current.f_82480_,
                        current.f_82481_,
                        motion.f_82479_,
                        motion.f_82480_,
                        motion.f_82481_);
            }

            ci.cancel();
        }
    }
}

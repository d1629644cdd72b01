/*
 * Replaces the movement vector passed into LivingEntity.travel for a LocalPlayer that
 * InvincibleTargetPolicy marks as presentation-protected, using the vector that
 * InvincibleClientMovementEvents.rebuildProtectedTravel builds from the incoming one. When
 * InvincibleMovementDebug.shouldSample agrees, the HEAD hook stores pre-travel snapshots in
 * per-entity fields and logs them. The TAIL hook then logs the same call's values beside the
 * resulting movement and motion, and clears the snapshots. The TAIL log only appears when the HEAD
 * hook sampled under the same f_19797_ value.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;
import com.zalvibex.event.InvincibleClientMovementEvents;
import com.zalvibex.util.InvincibleMovementDebug;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side rebuild of the travel input for protected local players,
 * with sampled debug logging before and after travel.
 */
@Mixin(value = LivingEntity.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleClientTravelMixin
{
    /**
     * Snapshot fields are written only by the HEAD hook when a sample is taken, and read and reset
     * by the TAIL hook; they exist on every LivingEntity but are filled only for LocalPlayer
     * instances.
     */
    @Unique private Vec3 sweetmagictinker$travelPositionBefore;
    @Unique private Vec3 sweetmagictinker$travelMotionBefore;
    @Unique private Vec3 sweetmagictinker$travelOriginal;
    @Unique private Vec3 sweetmagictinker$travelEffective;
    /**
     * Holds the f_19797_ value of the sampled call; Integer.MIN_VALUE means no sample is pending,
     * so TAIL logs nothing unless f_19797_ matches.
     */
    @Unique private int sweetmagictinker$travelDebugTick = Integer.MIN_VALUE;

    /**
     * Replacing the argument at HEAD means the body of travel works with the rebuilt vector; the
     * TAIL hook logs its own view of the argument as argSeen, so a log shows which vector travel
     * actually received.
     */
    @ModifyVariable(method = "travel", at = @At("HEAD"), argsOnly = true)
    private Vec3 sweetmagictinker$restoreTravelInput(final Vec3 travelVector)
    {
        // The cast through Object is needed because the mixin class is not a LivingEntity subtype
        // at compile time; any other entity, or an unprotected player, falls through to the
        // unchanged vector.
        if ((Object) this instanceof LocalPlayer player && InvincibleTargetPolicy.isPresentationProtected(player)) {
            final Vec3 effective = InvincibleClientMovementEvents.rebuildProtectedTravel(player, travelVector);

            // Sampling is decided once per call here; when it says no, nothing is stored, so TAIL
            // finds no matching tick and stays silent.
            if (InvincibleMovementDebug.shouldSample(player))
            {
                this.sweetmagictinker$travelDebugTick = player.f_19797_;
                this.sweetmagictinker$travelPositionBefore = player.m_20182_();
                this.sweetmagictinker$travelMotionBefore = player.m_20184_();
                // Both the incoming and rebuilt vectors are kept so the TAIL log can set them
                // beside what travel actually did.
                this.sweetmagictinker$travelOriginal = travelVector;
                this.sweetmagictinker$travelEffective = effective;
                InvincibleMovementDebug.log(
                        "CLIENT_TRAVEL_HEAD",
                        "tick=%d original=(%.4f,%.4f,%.4f) effective=(%.4f,%.4f,%.4f) input=(%.3f,%.3f,jump=%s,shift=%s) fields=(%.3f,%.3f,%.3f)",
                        player.f_19797_,
                        travelVector.f_82479_,
                        travelVector.f_82480_,
                        travelVector.f_82481_,
                        effective.f_82479_,
                        effective.f_82480_,
                        effective.f_82481_,
                        player.f_108618_.f_108566_,
                        player.f_108618_.f_108567_,
                        player.f_108618_.f_108572_,
                        player.f_108618_.f_108573_,
                        player.f_20900_,
                        player.f_20901_,
                        player.f_20902_);
            }

            return effective;
        }

        return travelVector;
    }

    @Inject(method = "travel", at = @At("TAIL"))
    private void sweetmagictinker$afterTravel(final Vec3 travelVector, final CallbackInfo ci)
    {
        // Logging needs a LocalPlayer whose f_19797_ still equals the stored value and both
        // snapshots present; the null checks stop TAIL from reading snapshots when no HEAD sample
        // was taken.
        if (!((Object) this instanceof LocalPlayer player)
                || this.sweetmagictinker$travelDebugTick != player.f_19797_
                || this.sweetmagictinker$travelPositionBefore == null
                || this.sweetmagictinker$travelMotionBefore == null)
            return;

        final Vec3 moved = player.m_20182_().m_82546_(this.sweetmagictinker$travelPositionBefore);
        final Vec3 motion = player.m_20184_();

        InvincibleMovementDebug.log(
                "CLIENT_TRAVEL_TAIL",
                "tick=%d argSeen=(%.4f,%.4f,%.4f) original=(%.4f,%.4f,%.4f) effective=(%.4f,%.4f,%.4f) moved=(%.6f,%.6f,%.6f) motionBefore=(%.5f,%.5f,%.5f) motionAfter=(%.5f,%.5f,%.5f)",
                player.f_19797_,
                travelVector.f_82479_,
                travelVector.f_82480_,
                travelVector.f_82481_,
                this.sweetmagictinker$travelOriginal.f_82479_,
                this.sweetmagictinker$travelOriginal.f_82480_,
                this.sweetmagictinker$travelOriginal.f_82481_,
                this.sweetmagictinker$travelEffective.f_82479_,
                this.sweetmagictinker$travelEffective.f_82480_,
                this.sweetmagictinker$travelEffective.f_82481_,
                moved.f_82479_,
                moved.f_82480_,
                moved.f_82481_,
                this.sweetmagictinker$travelMotionBefore.f_82479_,
                this.sweetmagictinker$travelMotionBefore.f_82480_,
                this.sweetmagictinker$travelMotionBefore.f_82481_,
                motion.f_82479_,
                motion.f_82480_,
                motion.f_82481_);

        // Resetting the tick to Integer.MIN_VALUE and nulling the snapshots ends the sample, so a
        // later unsampled travel call under the same f_19797_ value does not log again with old
        // data.
        this.sweetmagictinker$travelDebugTick = Integer.MIN_VALUE;
        this.sweetmagictinker$travelPositionBefore = null;
        this.sweetmagictinker$travelMotionBefore = null;
        this.sweetmagictinker$travelOriginal = null;
        this.sweetmagictinker$travelEffective = null;
    }
}

/*
 * Guards a protected local player's position and velocity against writes that arrive after its
 * tick has finished, as judged by InvincibleClientMovementEvents. Both setters are hooked at HEAD
 * on every Entity, but only a LocalPlayer past its protected tick is examined. A write that
 * differs from the current value by more than a tiny epsilon is offered to the movement events,
 * which decide whether to block it. Blocked writes are cancelled and, when sampling allows, logged
 * with a short call stack.
 */
package com.zalvibex.mixins;

import com.zalvibex.event.InvincibleClientMovementEvents;
import com.zalvibex.util.InvincibleMovementDebug;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 受保护本地玩家完成 tick 后，拦截并记录仍写入其位置或运动的调用。
 */
@Mixin(value = Entity.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleClientLocalPlayerWriteTraceMixin {

    /**
     * The thresholds are squared to compare against squared distances without a sqrt: a position
     * change below 1e-5 blocks, or a velocity change below 1e-6, counts as no change.
     */
    private static final double POSITION_EPSILON_SQUARED = 1.0e-10;
    private static final double MOTION_EPSILON_SQUARED = 1.0e-12;

    @Inject(method = "setPosRaw(DDD)V", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$traceLatePositionWrite(double x, double y, double z, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self instanceof LocalPlayer player && InvincibleClientMovementEvents.isAfterProtectedPlayerTick(player)) {
            double dx = x - player.m_20185_();
            double dy = y - player.m_20186_();
            double dz = z - player.m_20189_();
            // Writes within epsilon pass through untouched, so re-setting the same coordinates is
            // neither blocked nor logged; for example, a 0.000001 shift on one axis squares to
            // 1e-12, below 1e-10.
            if (dx * dx + dy * dy + dz * dz <= POSITION_EPSILON_SQUARED) {
                return;
            }
            // The movement events make the final decision, and a false answer lets the write
            // proceed as vanilla.
            if (!InvincibleClientMovementEvents.blockLatePositionWrite(player)) {
                return;
            }
            // Sampling limits only logging; the cancel below happens whether or not a line is
            // written.
            if (InvincibleMovementDebug.shouldSample(player)) {
                InvincibleMovementDebug.log("CLIENT_LATE_POSITION_BLOCKED",
                        "tick=%d before=(%.6f,%.6f,%.6f) target=(%.6f,%.6f,%.6f) "
                                + "delta=(%.6f,%.6f,%.6f) stack=%s",
                        player.f_19797_, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        x, y, z, dx, dy, dz, InvincibleMovementDebug.compactStack(10));
            }
            ci.cancel();
        }
    }

    @Inject(method = "setDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$traceLateMotionWrite(Vec3 motion, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self instanceof LocalPlayer player && InvincibleClientMovementEvents.isAfterProtectedPlayerTick(player)) {
            Vec3 before = player.m_20184_();
            Vec3 delta = motion.m_82546_(before);
            // Compares the squared length of the change: before (0,0.1,0) and new
            // (0,0.1,0.0000005) give 2.5e-13, which is under 1e-12, so the write is allowed.
            if (delta.m_82556_() <= MOTION_EPSILON_SQUARED) {
                return;
            }
            // As in the position path, only a true answer from blockLateMotionWrite leads to the
            // cancel.
            if (!InvincibleClientMovementEvents.blockLateMotionWrite(player)) {
                return;
            }
            if (InvincibleMovementDebug.shouldSample(player)) {
                InvincibleMovementDebug.log("CLIENT_LATE_MOTION_BLOCKED",
                        "tick=%d before=(%.6f,%.6f,%.6f) target=(%.6f,%.6f,%.6f) "
                                + "delta=(%.6f,%.6f,%.6f) stack=%s",
                        player.f_19797_, before.f_82479_, before.f_82480_, before.f_82481_,
                        motion.f_82479_, motion.f_82480_, motion.f_82481_,
                        delta.f_82479_, delta.f_82480_, delta.f_82481_,
                        InvincibleMovementDebug.compactStack(10));
            }
            ci.cancel();
        }
    }
}

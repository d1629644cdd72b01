/*
 * Intercepts client packets aimed at a local player that InvincibleTargetPolicy marks as
 * presentation-protected. Camera packets that would switch the view to another entity are
 * cancelled and the view is pointed back at the player. Motion packets for any protected entity
 * are dropped, and inside handleMovePlayer the setPos and setDeltaMovement calls become no-ops for
 * the protected player. HEAD and TAIL hooks on handleMovePlayer share three snapshot fields so the
 * tail log can report what actually changed.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleTargetPolicy;
import com.zalvibex.util.InvincibleMovementDebug;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 拦截发给受保护本地玩家的相机、运动与位置包，并记录诊断日志。
 */
@Mixin(value = ClientPacketListener.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleClientControlPacketMixin {

    /**
     * Descriptor of vanilla's thread check; injecting AFTER it means the hook runs only on the
     * client thread, because an off-thread call reschedules the packet and throws before reaching
     * the hook.
     */
    private static final String ENSURE_RUNNING_ON_CLIENT_THREAD =
            "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/util/thread/BlockableEventLoop;)V";

    /**
     * Shadowed client level used to resolve the entities named in camera and motion packets.
     */
    @Shadow
    private ClientLevel f_104889_;

    /**
     * Id of the position packet being handled for a protected player; MIN_VALUE means no snapshot
     * is active, and the redirect logs echo this id.
     */
    @Unique
    private int sweetmagictinker$positionPacketId = Integer.MIN_VALUE;

    /**
     * Position and velocity captured at the start of handleMovePlayer, compared with the values at
     * TAIL and then cleared.
     */
    @Unique
    private Vec3 sweetmagictinker$positionPacketBefore;

    @Unique
    private Vec3 sweetmagictinker$positionPacketMotionBefore;

    @Inject(method = "handleSetCamera",
            at = @At(value = "INVOKE", target = ENSURE_RUNNING_ON_CLIENT_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void sweetmagictinker$keepPlayerCamera(ClientboundSetCameraPacket packet, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // When the local player is absent or unprotected, camera handling is left entirely to
        // vanilla.
        if (player == null || !InvincibleTargetPolicy.isPresentationProtected(player)) {
            return;
        }

        Entity requestedCamera = packet.m_133059_(f_104889_);
        // A null target or the player itself cannot move the view away, so vanilla proceeds.
        if (requestedCamera == null || requestedCamera == player) {
            // 未请求切换到其他实体时交回原版处理。
            return;
        }

        // The view is pointed back at the player before cancelling, so vanilla never switches to
        // the requested entity.
        minecraft.m_91118_(player);
        ci.cancel();
    }

    @Inject(method = "handleSetEntityMotion",
            at = @At(value = "INVOKE", target = ENSURE_RUNNING_ON_CLIENT_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void sweetmagictinker$denyForcedPlayerMotion(ClientboundSetEntityMotionPacket packet, CallbackInfo ci) {
        // Without a level the entity id cannot be resolved, so vanilla handles the packet.
        if (f_104889_ == null) {
            return;
        }
        Entity target = f_104889_.m_6815_(packet.m_133192_());
        // This applies to any protected entity the id resolves to, not only the local player; an
        // id with no entity reaches the policy as null.
        if (InvincibleTargetPolicy.isPresentationProtected(target)) {
            // The packet stores velocity as integers scaled by 8000, so dividing gives blocks per
            // tick; for example, 4000 logs as 0.50000.
            InvincibleMovementDebug.log("CLIENT_MOTION_PACKET_DENIED",
                    "entityId=%d packetMotion=(%.5f,%.5f,%.5f)",
                    packet.m_133192_(), packet.m_133195_() / 8000.0, packet.m_133196_() / 8000.0,
                    packet.m_133197_() / 8000.0);
            ci.cancel();
        }
    }

    /**
     * Runs before vanilla applies the packet: it takes the snapshot for a protected player and
     * logs where the packet would place them.
     */
    @Inject(method = "handleMovePlayer",
            at = @At(value = "INVOKE", target = ENSURE_RUNNING_ON_CLIENT_THREAD, shift = At.Shift.AFTER))
    private void sweetmagictinker$beforePlayerPosition(ClientboundPlayerPositionPacket packet,
                                                       CallbackInfo ci) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !InvincibleTargetPolicy.isPresentationProtected(player)) {
            // Reset for unprotected players so the TAIL hook and the redirect logs never pick up a
            // stale id from an earlier packet.
            sweetmagictinker$positionPacketId = Integer.MIN_VALUE;
            return;
        }
        sweetmagictinker$positionPacketId = packet.m_132825_();
        sweetmagictinker$positionPacketBefore = player.m_20182_();
        sweetmagictinker$positionPacketMotionBefore = player.m_20184_();
        // Each axis is resolved as vanilla does: with the relative flag, current X 10 plus 2.5
        // gives 12.5, and without it 2.5 stays 2.5.
        double resolvedX = packet.m_132826_().contains(RelativeMovement.X)
                ? player.m_20185_() + packet.m_132818_() : packet.m_132818_();
        double resolvedY = packet.m_132826_().contains(RelativeMovement.Y)
                ? player.m_20186_() + packet.m_132821_() : packet.m_132821_();
        double resolvedZ = packet.m_132826_().contains(RelativeMovement.Z)
                ? player.m_20189_() + packet.m_132822_() : packet.m_132822_();
        InvincibleMovementDebug.log("CLIENT_POSITION_PACKET_HEAD",
                "tick=%d id=%d relative=%s raw=(%.6f,%.6f,%.6f) "
                        + "resolved=(%.6f,%.6f,%.6f) before=(%.6f,%.6f,%.6f) "
                        + "delta=(%.6f,%.6f,%.6f) motionBefore=(%.5f,%.5f,%.5f) rot=(%.2f,%.2f)",
                player.f_19797_, packet.m_132825_(), packet.m_132826_(),
                packet.m_132818_(), packet.m_132821_(), packet.m_132822_(),
                resolvedX, resolvedY, resolvedZ, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                resolvedX - player.m_20185_(), resolvedY - player.m_20186_(), resolvedZ - player.m_20189_(),
                player.m_20184_().f_82479_, player.m_20184_().f_82480_, player.m_20184_().f_82481_,
                packet.m_132823_(), packet.m_132824_());
    }

    @Inject(method = "handleMovePlayer", at = @At("TAIL"))
    private void sweetmagictinker$afterPlayerPosition(ClientboundPlayerPositionPacket packet,
                                                      CallbackInfo ci) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Logs only when the id matches the one recorded at HEAD, which happens only if the player
        // was protected when handling began.
        if (player == null || packet.m_132825_() != sweetmagictinker$positionPacketId
                || sweetmagictinker$positionPacketBefore == null
                || sweetmagictinker$positionPacketMotionBefore == null) {
            return;
        }
        Vec3 after = player.m_20182_();
        Vec3 motionAfter = player.m_20184_();
        InvincibleMovementDebug.log("CLIENT_POSITION_PACKET_TAIL",
                "tick=%d id=%d after=(%.6f,%.6f,%.6f) changed=(%.6f,%.6f,%.6f) "
                        + "motionBefore=(%.5f,%.5f,%.5f) motionAfter=(%.5f,%.5f,%.5f)",
                player.f_19797_, packet.m_132825_(), after.f_82479_, after.f_82480_, after.f_82481_,
                after.f_82479_ - sweetmagictinker$positionPacketBefore.f_82479_,
                after.f_82480_ - sweetmagictinker$positionPacketBefore.f_82480_,
                after.f_82481_ - sweetmagictinker$positionPacketBefore.f_82481_,
                sweetmagictinker$positionPacketMotionBefore.f_82479_,
                sweetmagictinker$positionPacketMotionBefore.f_82480_,
                sweetmagictinker$positionPacketMotionBefore.f_82481_,
                motionAfter.f_82479_, motionAfter.f_82480_, motionAfter.f_82481_);
        // Cleared after logging so a later packet without a fresh snapshot is ignored at TAIL.
        sweetmagictinker$positionPacketId = Integer.MIN_VALUE;
        sweetmagictinker$positionPacketBefore = null;
        sweetmagictinker$positionPacketMotionBefore = null;
    }

    /**
     * Replaces the setPos call inside handleMovePlayer; the protected local player keeps its
     * position, and every other case gets the original call.
     */
    @Redirect(method = "handleMovePlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;setPos(DDD)V"))
    private void sweetmagictinker$preserveProtectedPosition(Player player, double x, double y, double z) {
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        if (player == localPlayer && InvincibleTargetPolicy.isPresentationProtected(localPlayer)) {
            // Sets all six stored coordinate fields to the current position, so they agree with a
            // position this packet leaves unchanged.
            player.f_19790_ = player.m_20185_();
            player.f_19791_ = player.m_20186_();
            player.f_19792_ = player.m_20189_();
            player.f_19854_ = player.m_20185_();
            player.f_19855_ = player.m_20186_();
            player.f_19856_ = player.m_20189_();
            InvincibleMovementDebug.log("CLIENT_POSITION_PACKET_BLOCKED",
                    "tick=%d id=%d current=(%.6f,%.6f,%.6f) blockedTarget=(%.6f,%.6f,%.6f)",
                    localPlayer.f_19797_, sweetmagictinker$positionPacketId,
                    localPlayer.m_20185_(), localPlayer.m_20186_(), localPlayer.m_20189_(), x, y, z);
            return;
        }
        // Non-local or unprotected players get vanilla setPos with the packet's resolved
        // coordinates.
        player.m_6034_(x, y, z);
    }

    /**
     * Same pattern for velocity: the protected local player keeps its current motion and only the
     * blocked values are logged.
     */
    @Redirect(method = "handleMovePlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;setDeltaMovement(DDD)V"))
    private void sweetmagictinker$preserveProtectedMotion(Player player, double x, double y, double z) {
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        if (player == localPlayer && InvincibleTargetPolicy.isPresentationProtected(localPlayer)) {
            InvincibleMovementDebug.log("CLIENT_POSITION_PACKET_MOTION_BLOCKED",
                    "tick=%d id=%d currentMotion=(%.5f,%.5f,%.5f) blockedMotion=(%.5f,%.5f,%.5f)",
                    localPlayer.f_19797_, sweetmagictinker$positionPacketId,
                    localPlayer.m_20184_().f_82479_, localPlayer.m_20184_().f_82480_,
                    localPlayer.m_20184_().f_82481_, x, y, z);
            return;
        }
        // Every other case forwards the packet's velocity unchanged.
        player.m_20334_(x, y, z);
    }
}

/*
 * Client-only tick handlers that, while InvincibleTargetPolicy.isPresentationProtected holds for
 * the local player, keep its horizontal movement input, camera entity and two ability flags at
 * values this class recorded. Within a tick, beginClientTick (HIGHEST, START) clears the
 * late-write state and records a snapshot; captureInput (HIGHEST) records input before other
 * player-tick handlers run; restoreInput (LOWEST) writes it back after them and marks the END
 * phase as completed; finishClientTick (LOWEST, END) restores everything once more. The public
 * methods take in server ability packets, report and block writes that come after the completed
 * protected tick, and rebuild travel vectors. All state is static and keyed by player identity
 * plus the f_19797_ value.
 */
package com.zalvibex.event;

import com.zalvibex.effect.InvincibleTargetPolicy;
import com.zalvibex.util.InvincibleMovementDebug;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InvincibleClientMovementEvents {
    /**
     * Holds a snapshot from captureInput until restoreInput in the same phase consumes and clears
     * it.
     */
    private static LocalPlayer capturedPlayer;
    private static InputSnapshot capturedInput;
    /**
     * This snapshot is valid only while both the player and its f_19797_ value match;
     * Integer.MIN_VALUE marks that nothing is recorded.
     */
    private static LocalPlayer authorityInputPlayer;
    private static int authorityInputTick = Integer.MIN_VALUE;
    private static InputSnapshot authorityInput;
    /**
     * Identifies the m_19879_ value the stored flags belong to; until a packet arrives,
     * restoreServerAbilities writes nothing.
     */
    private static int abilityPlayerId = Integer.MIN_VALUE;
    private static boolean serverMayfly;
    private static boolean serverFlying;
    /**
     * Set at the END of a protected player tick and cleared at every client tick START, which
     * bounds the window in which isAfterProtectedPlayerTick can be true.
     */
    private static LocalPlayer completedPlayerTick;
    private static int completedPlayerTickCount = Integer.MIN_VALUE;
    /**
     * These only record whether a block was granted; finishClientTick reports them in the debug
     * log.
     */
    private static boolean blockedLatePositionWrite;
    private static boolean blockedLateMotionWrite;

    private InvincibleClientMovementEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beginClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The reset happens even when there is no player or it is unprotected, so a completed tick
        // never carries over into the next client tick.
        completedPlayerTick = null;
        completedPlayerTickCount = Integer.MIN_VALUE;
        blockedLatePositionWrite = false;
        blockedLateMotionWrite = false;
        if (player != null && InvincibleTargetPolicy.isPresentationProtected(player)) {
            // Recording a snapshot before the player tick gives rebuildProtectedTravel and
            // restoreAuthorityInput a value even if captureInput never runs for this tick.
            rememberAuthorityInput(player, InputSnapshot.capture(player));
            restoreCameraAuthority(player);
            restoreServerAbilities(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureInput(TickEvent.PlayerTickEvent event) {
        if (event.player instanceof LocalPlayer player
                && InvincibleTargetPolicy.isPresentationProtected(player)) {
            capturedPlayer = player;
            InputSnapshot input = InputSnapshot.capture(player);
            capturedInput = input;
            rememberAuthorityInput(player, input);
            if (InvincibleMovementDebug.shouldSample(player)) {
                debugState(player, "CLIENT_PLAYER_" + event.phase + "_BEFORE",
                        "capturedHorizontal=(%.3f,%.3f)", input.left, input.forward);
            }
        } else {
            // Any tick of a non-local or unprotected player discards every stored snapshot, so
            // stale input is never written back later.
            capturedPlayer = null;
            capturedInput = null;
            authorityInputPlayer = null;
            authorityInputTick = Integer.MIN_VALUE;
            authorityInput = null;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void restoreInput(TickEvent.PlayerTickEvent event) {
        InputSnapshot input = capturedInput;
        // Skips the restore when the capture was made for a different player or has already been
        // consumed.
        if (!(event.player instanceof LocalPlayer player)
                || player != capturedPlayer
                || input == null
                || !InvincibleTargetPolicy.isPresentationProtected(player)) {
            return;
        }
        if (InvincibleMovementDebug.shouldSample(player)) {
            debugState(player, "CLIENT_PLAYER_" + event.phase + "_AFTER_HANDLERS",
                    "restoreHorizontal=(%.3f,%.3f)", input.left, input.forward);
        }
        // Because this runs at LOWEST priority, it undoes whatever other handlers wrote to the
        // input fields during this phase.
        input.restore(player);
        restoreServerAbilities(player);
        // Only the END phase marks the tick as completed; the START restore leaves the completion
        // state untouched.
        if (event.phase == TickEvent.Phase.END) {
            completedPlayerTick = player;
            completedPlayerTickCount = player.f_19797_;
            blockedLatePositionWrite = false;
            blockedLateMotionWrite = false;
        }
        // Clears the capture only if no other call replaced it meanwhile; each phase then records
        // its own snapshot in captureInput.
        if (capturedPlayer == player && capturedInput == input) {
            capturedPlayer = null;
            capturedInput = null;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finishClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && InvincibleTargetPolicy.isPresentationProtected(player)) {
            restoreCameraAuthority(player);
            // If the stored snapshot belongs to an older f_19797_ value, a fresh one is captured
            // and stored instead.
            restoreAuthorityInput(player);
            restoreServerAbilities(player);
            if (InvincibleMovementDebug.shouldSample(player)) {
                debugState(player, "CLIENT_TICK_END",
                        "restored=true lateMovementBlocked=%s positionWriteBlocked=%s motionWriteBlocked=%s",
                        blockedLatePositionWrite || blockedLateMotionWrite,
                        blockedLatePositionWrite, blockedLateMotionWrite);
            }
        }
    }

    public static void acceptServerAbilities(ClientboundPlayerAbilitiesPacket packet) {
        // A packet that arrives while there is no local player is dropped, and nothing is stored.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        abilityPlayerId = player.m_19879_();
        serverMayfly = packet.m_132678_();
        serverFlying = packet.m_132677_();
    }

    public static boolean isAfterProtectedPlayerTick(LocalPlayer player) {
        // True only between restoreInput's END phase for this player and the next beginClientTick,
        // and only while f_19797_ is unchanged.
        return player != null
                && player == completedPlayerTick
                && player.f_19797_ == completedPlayerTickCount
                && InvincibleTargetPolicy.isPresentationProtected(player);
    }

    /**
     * A true result tells the caller to skip the write; the flag set here is used only for
     * logging.
     */
    public static boolean blockLatePositionWrite(LocalPlayer player) {
        if (!isAfterProtectedPlayerTick(player)) {
            return false;
        }
        blockedLatePositionWrite = true;
        return true;
    }

    public static boolean blockLateMotionWrite(LocalPlayer player) {
        if (!isAfterProtectedPlayerTick(player)) {
            return false;
        }
        blockedLateMotionWrite = true;
        return true;
    }

    /**
     * Keeps original's vertical component and replaces the horizontal ones with the snapshot; for
     * example, left 1, forward 0 and original (0.3, 0.98, 0.5) give (1.0, 0.98, 0.0). It also
     * writes the snapshot back into the player's fields.
     */
    public static Vec3 rebuildProtectedTravel(LocalPlayer player, Vec3 original) {
        InputSnapshot input = authorityInputFor(player);
        if (input == null) {
            input = InputSnapshot.capture(player);
            rememberAuthorityInput(player, input);
        }
        input.restore(player);
        return new Vec3(input.left, original.f_82480_, input.forward);
    }

    private static void rememberAuthorityInput(LocalPlayer player, InputSnapshot input) {
        authorityInputPlayer = player;
        authorityInputTick = player.f_19797_;
        authorityInput = input;
    }

    private static void restoreAuthorityInput(LocalPlayer player) {
        InputSnapshot input = authorityInputFor(player);
        if (input == null) {
            input = InputSnapshot.capture(player);
            rememberAuthorityInput(player, input);
        }
        input.restore(player);
    }

    private static InputSnapshot authorityInputFor(LocalPlayer player) {
        // Returns null for a null player, a different player, or a snapshot recorded on another
        // f_19797_ value.
        return player != null
                && player == authorityInputPlayer
                && player.f_19797_ == authorityInputTick
                ? authorityInput : null;
    }

    private static void restoreServerAbilities(LocalPlayer player) {
        // The flags are overwritten only once a packet has been recorded for this player's
        // m_19879_ value.
        if (abilityPlayerId != player.m_19879_()) {
            return;
        }
        player.m_150110_().f_35936_ = serverMayfly;
        player.m_150110_().f_35935_ = serverFlying;
    }

    private static void restoreCameraAuthority(LocalPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The camera is reassigned only when another entity holds it, which avoids redundant
        // m_91118_ calls.
        if (minecraft.m_91288_() != player) {
            minecraft.m_91118_(player);
        }
    }

    private static void debugState(
            LocalPlayer player, String stage, String extraFormat,
            Object... extraArguments) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity camera = minecraft.m_91288_();
        String cameraName = camera == null
                ? "null"
                : camera.getClass().getSimpleName() + "#" + camera.m_19879_();
        // Locale.ROOT keeps the decimal separator as '.' whatever the user's locale is.
        String extra = String.format(
                Locale.ROOT, extraFormat, extraArguments);
        InvincibleMovementDebug.log(stage,
                "tick=%d pos=(%.4f,%.4f,%.4f) motion=(%.4f,%.4f,%.4f) "
                        + "input=(%.3f,%.3f,jump=%s,shift=%s) fields=(%.3f,%.3f,%.3f) "
                        + "speedAttr=%.5f using=%s crouch=%s sprint=%s ground=%s "
                        + "camera=%s controlled=%s mayfly=%s flying=%s %s",
                player.f_19797_,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_20184_().f_82479_, player.m_20184_().f_82480_,
                player.m_20184_().f_82481_,
                player.f_108618_.f_108566_, player.f_108618_.f_108567_,
                player.f_108618_.f_108572_, player.f_108618_.f_108573_,
                player.f_20900_, player.f_20901_, player.f_20902_,
                player.m_21133_(Attributes.f_22279_),
                player.m_6117_(), player.m_6047_(), player.m_20142_(),
                player.m_20096_(), cameraName, camera == player,
                player.m_150110_().f_35936_, player.m_150110_().f_35935_,
                extra);
    }

    /**
     * Stores the two horizontal axis values, taken either from the player's input object or from
     * the movement keys.
     */
    private record InputSnapshot(float left, float forward) {
        private static InputSnapshot capture(LocalPlayer player) {
            float left = player.f_108618_.f_108566_;
            float forward = player.f_108618_.f_108567_;
            Minecraft minecraft = Minecraft.m_91087_();
            // With no screen open, derive the horizontal axes from the movement keys directly.
            if (minecraft.f_91080_ == null) {
                // With KeyboardInput the key state overrides both axes; with any other input type
                // the keys fill in only an axis whose magnitude is at most 0.0001, so for example
                // left 0.5 is kept while forward 0.00005 is replaced.
                if (player.f_108618_ instanceof KeyboardInput) {
                    left = keyAxis(minecraft.f_91066_.f_92086_.m_90857_(),
                            minecraft.f_91066_.f_92088_.m_90857_());
                    forward = keyAxis(minecraft.f_91066_.f_92085_.m_90857_(),
                            minecraft.f_91066_.f_92087_.m_90857_());
                } else {
                    if (Math.abs(left) <= 0.0001F) {
                        left = keyAxis(minecraft.f_91066_.f_92086_.m_90857_(),
                                minecraft.f_91066_.f_92088_.m_90857_());
                    }
                    if (Math.abs(forward) <= 0.0001F) {
                        forward = keyAxis(minecraft.f_91066_.f_92085_.m_90857_(),
                                minecraft.f_91066_.f_92087_.m_90857_());
                    }
                }
            }
            return new InputSnapshot(left, forward);
        }

        private static float keyAxis(boolean positive, boolean negative) {
            // Gives +1 when only the first key is down, -1 when only the second is down, and 0
            // when both or neither are down.
            return (positive ? 1.0F : 0.0F) - (negative ? 1.0F : 0.0F);
        }

        private void restore(LocalPlayer player) {
            // Writes the axes both to the input object and to f_20900_ and f_20902_, while
            // f_20901_ is left unchanged.
            player.f_108618_.f_108566_ = left;
            player.f_108618_.f_108567_ = forward;
            player.f_20900_ = left;
            player.f_20902_ = forward;
        }
    }
}

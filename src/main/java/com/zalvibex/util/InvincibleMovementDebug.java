/*
 * Gates movement debug logging on a config switch and formats its output. shouldSample lets a
 * player through only when f_19797_ is a multiple of ten. log writes PREFIX and stage tags ahead
 * of the message. compactStack turns the current call stack into a one-line trace. Both log and
 * compactStack do nothing beyond returning early when the switch is off.
 */
package com.zalvibex.util;

import com.zalvibex.config.SweetMagicTinkerConfig;
import com.mojang.logging.LogUtils;

import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public final class InvincibleMovementDebug {
    public static final String PREFIX = "SMT_INV_MOVE";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int SAMPLE_INTERVAL = 10;

    private InvincibleMovementDebug() {
    }

    public static boolean enabled() {
        return SweetMagicTinkerConfig.invincibleMovementDebug();
    }

    public static boolean shouldSample(Player player) {
        return player != null
                && SweetMagicTinkerConfig.invincibleMovementDebug()
                && Math.floorMod(player.f_19797_, SAMPLE_INTERVAL) == 0;
    }

    public static void log(String stage, String format, Object... arguments) {
        if (!enabled()) {
            return;
        }
        String message;
        try {
            // Locale.ROOT keeps number formatting independent of the system locale; a bad pattern
            // or an argument mismatch logs the raw format with the exception name instead of
            // throwing.
            message = String.format(Locale.ROOT, format, arguments);
        } catch (RuntimeException exception) {
            message = format + " [format-error: " + exception.getClass().getSimpleName() + "]";
        }
        LOGGER.info("[{}][{}] {}", PREFIX, stage, message);
    }

    public static String compactStack(int maxFrames) {
        if (!enabled()) {
            return "disabled";
        }
        try {
            // Frames from Thread, this class and methods prefixed sweetmagictinker$ are skipped,
            // and a maxFrames of zero or less still yields one frame, giving output such as A.b:12
            // <- C.d:40.
            return StackWalker.getInstance().walk(frames ->
                    frames
                            .filter(frame -> !frame.getClassName().equals(Thread.class.getName()))
                            .filter(frame -> !frame.getClassName().equals(InvincibleMovementDebug.class.getName()))
                            .filter(frame -> !frame.getMethodName().startsWith("sweetmagictinker$"))
                            .limit(Math.max(1, maxFrames))
                            .map(frame -> frame.getClassName() + "." + frame.getMethodName() + ":" + frame.getLineNumber())
                            .collect(Collectors.joining(" <- ")));
        } catch (Throwable throwable) {
            return "stack-error:" + throwable.getClass().getSimpleName();
        }
    }
}

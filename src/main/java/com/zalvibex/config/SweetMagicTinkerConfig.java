/*
 * Builds the common Forge config spec with three boolean switches, each off by default and in its
 * own section, and offers typed getters for them. COMMON_SPEC is built once in the static
 * initializer. The getters read the live values and fall back to false whenever reading throws,
 * such as a read before the config is loaded.
 */
package com.zalvibex.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class SweetMagicTinkerConfig {
    public static final ForgeConfigSpec COMMON_SPEC;

    private static final ForgeConfigSpec.BooleanValue DATAFLOW_DEBUG;
    private static final ForgeConfigSpec.BooleanValue INVINCIBLE_MOVEMENT_DEBUG;
    private static final ForgeConfigSpec.BooleanValue AGENT_OBJECT_HEADER_GUARD;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Two switches share the key debug_log; the pushed sections keep them apart as
        // dataflow_health_ledger.debug_log and invincible_movement.debug_log.
        builder.push("dataflow_health_ledger");
        DATAFLOW_DEBUG = builder
                .comment("Enable verbose SweetMagicTinker dataflow health ledger logs. This is observation-only and does not change health write behavior.")
                .define("debug_log", false);
        builder.pop();
        builder.push("invincible_movement");
        INVINCIBLE_MOVEMENT_DEBUG = builder
                .comment("Enable sampled invincibility movement diagnostics. Observation-only and disabled by default.")
                .define("debug_log", false);
        builder.pop();
        builder.push("runtime_agent");
        AGENT_OBJECT_HEADER_GUARD = builder
                .comment("Enable the structural JVM object-header mutation guard while invincibility is active.")
                .define("object_header_guard", false);
        builder.pop();
        // Built only after every section has been popped, so the spec contains all three switches.
        COMMON_SPEC = builder.build();
    }

    private SweetMagicTinkerConfig() {
    }

    public static boolean dataflowDebug() {
        try {
            // Catching Throwable makes a failed read report the switch as off instead of throwing
            // to the caller.
            return (Boolean) DATAFLOW_DEBUG.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean invincibleMovementDebug() {
        try {
            return (Boolean) INVINCIBLE_MOVEMENT_DEBUG.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean agentObjectHeaderMutationGuardEnabled() {
        try {
            return (Boolean) AGENT_OBJECT_HEADER_GUARD.get();
        } catch (Throwable ignored) {
            return false;
        }
    }
}

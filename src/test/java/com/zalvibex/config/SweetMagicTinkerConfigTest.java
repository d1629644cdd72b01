/*
 * Loads the mod through the test host and checks its one common config: three dotted keys in a
 * fixed order, and every getter false at first. After two values in the written TOML are flipped
 * to true and the file is reloaded, only those two getters turn true.
 */
package com.zalvibex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.ModHost;

class SweetMagicTinkerConfigTest {
    @Test
    void modRegistersCommonConfigWhoseGettersFollowTheLoadedFile(@TempDir Path configDir) throws Exception {
        ModLoadingContext context = ModHost.load("com.zalvibex.SweetMagicTinker", configDir);
        // Taking index 0 relies on the mod registering just this one config.
        ModConfig config = context.getConfigs().get(0);
        config.load(configDir);

        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertEquals(List.of("dataflow_health_ledger.debug_log", "invincible_movement.debug_log",
                "runtime_agent.object_header_guard"), List.copyOf(config.getSpec().getValues().keySet()));
        assertFalse(SweetMagicTinkerConfig.dataflowDebug());
        assertFalse(SweetMagicTinkerConfig.invincibleMovementDebug());
        assertFalse(SweetMagicTinkerConfig.agentObjectHeaderMutationGuardEnabled());

        // The two "debug_log" keys stay apart by their sections.
        Path file = configDir.resolve("sweetmagictinker-common.toml");
        // The replacements match only lines written exactly as "key = false"; if the file is
        // formatted otherwise, nothing changes and the asserts after the reload fail.
        Files.writeString(file, Files.readString(file)
                .replace("invincible_movement.debug_log = false", "invincible_movement.debug_log = true")
                .replace("runtime_agent.object_header_guard = false", "runtime_agent.object_header_guard = true"));
        config.load(configDir);
        assertFalse(SweetMagicTinkerConfig.dataflowDebug());
        assertTrue(SweetMagicTinkerConfig.invincibleMovementDebug());
        assertTrue(SweetMagicTinkerConfig.agentObjectHeaderMutationGuardEnabled());
    }
}

/*
 * Delegates a health-set attempt to the runtime capability scanner, and only when the scanner
 * reports a write does it log a summary with the entity's resulting health.
 */
package com.zalvibex.util;

final class RuntimeCapabilityHealthSourceSetStrategy implements HealthSetStrategy {
    @Override
    public boolean trySet(HealthSetAttempt attempt) {
        if (!RuntimeCapabilityHealthSourceScanner.tryWrite(attempt.entity(), attempt.targetHealth(), attempt.beforeHealth())) {
            return false;
        }

        HealthLedgerRuntime.debug(
                "summary runtimeCapabilityHealthSource=true before={} target={} after={} success=true",
                attempt.beforeHealth(),
                attempt.targetHealth(),
                HealthLedgerRuntime.safeHealth(attempt.entity()));
        return true;
    }
}

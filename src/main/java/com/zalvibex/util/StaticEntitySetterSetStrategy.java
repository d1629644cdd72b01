/*
 * Health-set strategy that passes the attempt to HealthLedgerWriteEngine.tryStaticEntitySetters
 * and, only on success, logs a summary with the starting, target and read-back health.
 */
package com.zalvibex.util;

final class StaticEntitySetterSetStrategy implements HealthSetStrategy {
    @Override
    public boolean trySet(HealthSetAttempt attempt) {
        if (!HealthLedgerWriteEngine.tryStaticEntitySetters(
                attempt.entity(),
                attempt.targetHealth(),
                attempt.beforeHealth())) {
            return false;
        }

        HealthLedgerRuntime.debug("summary independentStaticSetter=true before={} target={} after={} success=true",
                attempt.beforeHealth(),
                attempt.targetHealth(),
                HealthLedgerRuntime.safeHealth(attempt.entity()));
        return true;
    }
}

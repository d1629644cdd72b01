/*
 * Health-set strategy that hands the attempt to HealthLedgerWriteEngine.tryStaticEntityMethodPairs
 * and, only when it succeeds, logs a summary line with the starting, target and read-back health.
 */
package com.zalvibex.util;

final class StaticEntityMethodPairSetStrategy implements HealthSetStrategy {
    @Override
    public boolean trySet(HealthSetAttempt attempt) {
        if (!HealthLedgerWriteEngine.tryStaticEntityMethodPairs(
                attempt.entity(),
                attempt.targetHealth(),
                attempt.beforeHealth())) {
            return false;
        }

        HealthLedgerRuntime.debug("summary independentStaticMethod=true before={} target={} after={} success=true",
                attempt.beforeHealth(),
                attempt.targetHealth(),
                HealthLedgerRuntime.safeHealth(attempt.entity()));
        return true;
    }
}

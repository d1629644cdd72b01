/*
 * Health-set strategy that succeeds only when writing the target into entity-keyed numeric static
 * maps succeeds, and then logs a summary.
 */
package com.zalvibex.util;

final class StaticMapSetStrategy implements HealthSetStrategy {
    @Override
    public boolean trySet(HealthSetAttempt attempt) {
        if (!HealthLedgerWriteEngine.tryEntityKeyedNumberMaps(
                attempt.entity(),
                attempt.targetHealth(),
                attempt.beforeHealth()
        )) {
            return false;
        }

        HealthLedgerRuntime.debug(
                "summary independentStaticMap=true before={} target={} after={} success=true",
                attempt.beforeHealth(),
                attempt.targetHealth(),
                HealthLedgerRuntime.safeHealth(attempt.entity())
        );
        return true;
    }
}

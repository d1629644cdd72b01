/*
 * Health-set strategy that delegates to RuntimeSynchedDataLedgerScanner.tryWrite with the
 * attempt's entity, target and starting health, and logs a summary with the read-back health only
 * when that write succeeds.
 */
package com.zalvibex.util;

final class RuntimeSynchedDataSetStrategy implements HealthSetStrategy {
    @Override
    public boolean trySet(HealthSetAttempt attempt) {
        if (!RuntimeSynchedDataLedgerScanner.tryWrite(
                attempt.entity(),
                attempt.targetHealth(),
                attempt.beforeHealth())) {
            return false;
        }

        HealthLedgerRuntime.debug("summary runtimeSynchedData=true before={} target={} after={} success=true",
                attempt.beforeHealth(),
                attempt.targetHealth(),
                HealthLedgerRuntime.safeHealth(attempt.entity()));
        return true;
    }
}

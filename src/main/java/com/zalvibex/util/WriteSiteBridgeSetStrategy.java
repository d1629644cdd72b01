package com.zalvibex.util;

/**
 * Delegates to HealthWriteSiteBridge inside an independent ledger write. The summary is logged
 * only when that write reports success.
 */
final class WriteSiteBridgeSetStrategy implements HealthSetStrategy {
    @Override
    public boolean trySet(HealthSetAttempt attempt) {
        if (!HealthLedgerWriteEngine.tryIndependentWrite(
                attempt.entity(),
                attempt.targetHealth(),
                () -> HealthWriteSiteBridge.tryWrite(attempt.entity(), attempt.targetHealth(), attempt.beforeHealth()),
                "write-site bridge",
                attempt.entity().getClass().getName(),
                true,
                null
        )) {
            return false;
        }
        // after is read after the write, so the log shows the entity's health after the write.
        HealthLedgerRuntime.debug("summary writeSiteBridge=true before={} target={} after={} success=true",
                attempt.beforeHealth(),
                attempt.targetHealth(),
                HealthLedgerRuntime.safeHealth(attempt.entity()));
        return true;
    }
}

/*
 * Static facade that passes a target object and a task unchanged to the agent hook class, so
 * health code runs its writes, reads and checks through one entry point.
 */
package com.zalvibex.health;

import com.zalvibex.agent.SweetMagicTinkerAgentHooks;

import java.util.function.Supplier;

/**
 * The only writer authority for ledger commits.
 */
public final class HealthLedgerWriteContext {
    private HealthLedgerWriteContext() {
    }

    public static void runTrusted(Object target, Runnable write) {
        SweetMagicTinkerAgentHooks.runTrusted(target, write);
    }

    public static <T> T callTrusted(Object target, Supplier<T> read) {
        // Exceptions thrown by the hook or the supplier are not caught here.
        return SweetMagicTinkerAgentHooks.callTrusted(target, read);
    }

    public static boolean isTrustedWrite(Object target) {
        return SweetMagicTinkerAgentHooks.isTrustedWrite(target);
    }
}

package com.zalvibex.health;

/**
 * Expresses *how* a rewrite was satisfied. Owner and AEGIS decisions continue
 * to use {@link #isSatisfied()}; adversarial evidence uses the finer commit
 * type so an agent-only proxy write is never mistaken for raw field severance.
 */
public enum HealthRewriteResult {
    PHYSICAL_COMMIT,
    AGENT_GATEWAY_COMMIT,
    ALREADY_SATISFIED,
    FAILED;

    /**
     * Same test as isPhysicalCommit. An agent gateway commit is never a true write.
     */
    public boolean isTrueWrite() {
        return this == PHYSICAL_COMMIT;
    }

    public boolean isPhysicalCommit() {
        return this == PHYSICAL_COMMIT;
    }

    public boolean isAgentGatewayCommit() {
        return this == AGENT_GATEWAY_COMMIT;
    }

    /**
     * ALREADY_SATISFIED is satisfied but not authoritative because nothing was committed. FAILED
     * is neither.
     */
    public boolean isAuthoritativeCommit() {
        return this == PHYSICAL_COMMIT || this == AGENT_GATEWAY_COMMIT;
    }

    public boolean isSatisfied() {
        return isAuthoritativeCommit() || this == ALREADY_SATISFIED;
    }
}

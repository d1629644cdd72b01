package com.zalvibex.health;

/**
 * Describes why a health rewrite was requested without creating a separate
 * discovery or write implementation.
 */
public enum HealthRewritePurpose {
    /**
     * Flags in order: discovery, radical physical writers, radical discovery. AEGIS_RESTORE keeps
     * radical physical writers but forbids both kinds of discovery.
     */
    ABSOLUTE_SEVERANCE(true, true, true),
    AEGIS_RESTORE(false, true, false),
    /**
     * Keeps the ordinary AEGIS budget, but permits discovery and radical
     * physical writers.
     */
    AEGIS_DEEP_RESTORE(true, true, true);

    private final boolean permitsDiscovery;
    private final boolean permitsRadicalPhysical;
    private final boolean permitsRadicalDiscovery;

    HealthRewritePurpose(boolean permitsDiscovery, boolean permitsRadicalPhysical,
                         boolean permitsRadicalDiscovery) {
        this.permitsDiscovery = permitsDiscovery;
        this.permitsRadicalPhysical = permitsRadicalPhysical;
        this.permitsRadicalDiscovery = permitsRadicalDiscovery;
    }

    public boolean permitsDiscovery() {
        return permitsDiscovery;
    }

    public boolean permitsRadicalPhysical() {
        return permitsRadicalPhysical;
    }

    public boolean permitsRadicalDiscovery() {
        return permitsRadicalDiscovery;
    }
}

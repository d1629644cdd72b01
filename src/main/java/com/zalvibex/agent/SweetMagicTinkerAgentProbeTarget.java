/*
 * A non-instantiable class with a static ping() that returns 1.
 */
package com.zalvibex.agent;

final class SweetMagicTinkerAgentProbeTarget {

    private SweetMagicTinkerAgentProbeTarget() {
    }

    static int ping() {
        return 1;
    }
}

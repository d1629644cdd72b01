/*
 * A non-instantiable class with a static ping() that returns 1.
 */
package com.zalvibex.agent;

final class SweetMagicTinkerAgentNaturalProbeTarget {

    private SweetMagicTinkerAgentNaturalProbeTarget() {
    }

    static int ping() {
        return 1;
    }
}

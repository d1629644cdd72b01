/*
 * Names where a ledger handle was found; InstanceFieldLedgerHandle passes it to plausibility
 * checks and logs.
 */
package com.zalvibex.util;

enum LedgerSource {
    DIRECT_GET_HEALTH_FIELD,
    NESTED_GET_HEALTH_FIELD,
    STATIC_MAP_DATAFLOW,
    STATIC_MAP_GLOBAL,
    EXTERNAL_SCAN_FIELD,
    EXTERNAL_SCAN_NESTED_FIELD,
    EXTERNAL_SCAN_STATIC_MAP,
    METHOD_PAIR
}

/*
 * Five ways of keying a map entry: entity, UUID, UUID string, id, class name.
 */
package com.zalvibex.util;

enum MapKeyStrategy {
    ENTITY,
    UUID,
    STRING_UUID,
    ID,
    CLASS_NAME
}

/*
 * Record holding an owner object with a path string and depth.
 */
package com.zalvibex.util;

record RuntimeFieldOwner(Object owner, String path, int depth) {
}

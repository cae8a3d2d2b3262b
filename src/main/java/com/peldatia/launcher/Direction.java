/*
 * Names the two ends that a ScrollState transition can head toward.
 */
package com.peldatia.launcher;

public enum Direction {
    TO_FIRST,
    TO_LAST
}

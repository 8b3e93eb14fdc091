/*
 * Lists the outcomes of a craft attempt: success or a failure reason.
 */
package com.miterix.fish.api;

public enum CraftResult {
    SUCCESS,
    LOW_LEVEL,
    MISSING_MATERIALS,
    UNKNOWN_RECIPE,
    NO_DATA,
    INTERNAL_ERROR
}

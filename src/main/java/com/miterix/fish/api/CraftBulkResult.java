/*
 * Bundles a craft outcome with the number of items crafted, XP awarded and levels gained; both
 * factories zero every count.
 */
package com.miterix.fish.api;

public record CraftBulkResult(
        CraftResult result,
        int craftedCount,
        int xpAwarded,
        int levelsGained) {

    public static CraftBulkResult failure(CraftResult result) {
        return new CraftBulkResult(result, 0, 0, 0);
    }

    public static CraftBulkResult empty(CraftResult result) {
        return new CraftBulkResult(result, 0, 0, 0);
    }
}

/*
 * Describes a craft recipe: its result item, ingredient list, required crafting level and XP
 * reward, all checked and normalised when the record is built.
 */
package com.miterix.fish.api;

import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public record CraftRecipe(
        String id,
        String category,
        ItemStack resultItem,
        List<Ingredient> ingredients,
        int craftingLevelRequirement,
        int xpReward) {

    public CraftRecipe {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("recipe id must not be blank");
        }
        if (resultItem == null) {
            throw new IllegalArgumentException("result item must not be null");
        }
        // A null or blank category falls back to "misc", whereas a blank id or null result item is
        // rejected.
        if (category == null || category.isBlank()) {
            category = "misc";
        }
        // Null ingredients become an empty list; otherwise the caller's list is wrapped read-only,
        // so later changes to that list still show through.
        ingredients = ingredients == null ? List.of() : Collections.unmodifiableList(ingredients);
    }

    public record Ingredient(ItemStack item, int amount) {
    }
}

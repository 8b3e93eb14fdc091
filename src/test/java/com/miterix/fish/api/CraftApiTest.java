/*
 * Unit tests of the API records, run without a server. CraftRecipe rejects a blank id or a null
 * result and fills in defaults for the category and ingredients. It exposes the caller's
 * ingredient list through a read-only view. CraftBulkResult's factories keep the given result with
 * every count at zero.
 */
package com.miterix.fish.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules of the API records. */
class CraftApiTest {
    private final ItemStack result = new ItemStack(Material.COD);

    @Test
    void recipeRejectsBlankIdAndMissingResultAndFillsDefaults() {
        // An id made only of whitespace counts as blank.
        assertThrows(IllegalArgumentException.class, () -> new CraftRecipe(" ", "food", result, List.of(), 1, 5));
        assertThrows(IllegalArgumentException.class, () -> new CraftRecipe("stew", "food", null, List.of(), 1, 5));
        // A blank category becomes misc, and a null ingredient list becomes empty.
        CraftRecipe recipe = new CraftRecipe("stew", " ", result, null, 1, 5);
        assertEquals("misc", recipe.category());
        assertEquals(List.of(), recipe.ingredients());
    }

    @Test
    void recipeIngredientsAreAReadOnlyViewOfTheCallersList() {
        List<CraftRecipe.Ingredient> ingredients = new ArrayList<>();
        CraftRecipe recipe = new CraftRecipe("stew", "food", result, ingredients, 1, 5);
        ingredients.add(new CraftRecipe.Ingredient(result, 2));
        // The ingredient added after construction still shows up, so the recipe reads through to
        // the caller's list.
        assertEquals(1, recipe.ingredients().size());
        // Changes made through the recipe's list are refused.
        assertThrows(UnsupportedOperationException.class, () -> recipe.ingredients().clear());
    }

    @Test
    void bulkResultFactoriesGiveZeroTotals() {
        // Both failure and empty keep the given code and set all three totals to 0.
        assertEquals(new CraftBulkResult(CraftResult.LOW_LEVEL, 0, 0, 0), CraftBulkResult.failure(CraftResult.LOW_LEVEL));
        assertEquals(new CraftBulkResult(CraftResult.NO_DATA, 0, 0, 0), CraftBulkResult.empty(CraftResult.NO_DATA));
    }
}

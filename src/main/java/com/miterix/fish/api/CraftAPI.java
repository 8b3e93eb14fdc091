package com.miterix.fish.api;

import org.bukkit.inventory.ItemStack;

/**
 * Changing these method signatures breaks every implementation and caller compiled against this
 * interface.
 */
public interface CraftAPI {

    /**
     * Allows developers to register their own recipes
     *
     * @param recipeIngredients an array of ItemStacks used as the recipe ingredients
     * @param result the result of the recipe
     */
    void registerRecipe(ItemStack[] recipeIngredients, ItemStack result);

    boolean isCraftingEnabled();
}

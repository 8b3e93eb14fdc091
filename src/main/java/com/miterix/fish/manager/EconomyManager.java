/*
 * Writes a fish item's weight as a double under the plugin-namespaced key fish_weight, in the
 * persistent data container of the item that is passed in. A second call on the same item
 * overwrites the value.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Stores a caught fish's exact weight in its item's data container.
 */
public class EconomyManager {

    private final NamespacedKey weightKey;

    public EconomyManager(PhoenixFish plugin) {
        this.weightKey = new NamespacedKey(plugin, "fish_weight");
    }

    public void setWeight(ItemStack item, double weight) {
        item.editMeta(meta -> meta.getPersistentDataContainer().set(weightKey, PersistentDataType.DOUBLE, weight));
    }
}

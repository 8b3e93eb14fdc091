package com.miterix.fish.model;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;

/**
 * A fish from config.yml. Rarity runs from 1 (common) to 5 (legendary); chance is the fish's
 * weight in the catch roll.
 */
public record CustomFish(
        String id,
        Component name,
        int rarity,
        ItemStack itemStack,
        double minWeight,
        double maxWeight,
        int xpReward,
        double chance) {
}

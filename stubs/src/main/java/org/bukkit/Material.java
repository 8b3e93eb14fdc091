// Stand-in for the Paper API: the materials that PhoenixFish and its default config name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, COD, SALMON, TROPICAL_FISH, PUFFERFISH, DIAMOND, GOLD_INGOT, GRAY_DYE, PAPER,
    GRAY_STAINED_GLASS_PANE, LIME_CONCRETE, GREEN_STAINED_GLASS;

    /** Case-insensitive, with or without the "minecraft:" namespace; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

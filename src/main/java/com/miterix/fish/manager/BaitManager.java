package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The baits of config.yml, read fresh on each call so a reload shows at once.
 */
public class BaitManager {

    private final PhoenixFish plugin;

    public BaitManager(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    /** Bait id to its config section, in config order. */
    public Map<String, ConfigurationSection> getBaits() {
        Map<String, ConfigurationSection> baits = new LinkedHashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("baits");
        if (section != null) {
            for (String id : section.getKeys(false)) baits.put(id, section.getConfigurationSection(id));
        }
        return baits;
    }
}

package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The rods of config.yml, read fresh on each call so a reload shows at once.
 */
public class ItemFixer {

    private final PhoenixFish plugin;

    public ItemFixer(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    /** Rod id to its config section, in config order. */
    public Map<String, ConfigurationSection> getRodConfigs() {
        Map<String, ConfigurationSection> rods = new LinkedHashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("rods");
        if (section != null) {
            for (String id : section.getKeys(false)) rods.put(id, section.getConfigurationSection(id));
        }
        return rods;
    }
}

/*
 * Builds the fish catalogue from the fish section of the config and rolls a weighted random fish.
 * reload fills a new ordered map, skipping entries that are not sections and entries with an
 * unknown material. It takes the display name and lore from ContentLanguageManager as MiniMessage,
 * falling back to the id in white. Only then does it swap the finished map into a volatile field,
 * so readers see either the old map or the new one whole, never a half-built one. getAllFish
 * copies the values, while getFishById reads the current map.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.model.CustomFish;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Loads the fish of config.yml, with names and lore from the language pack, and rolls which fish
 * bites.
 */
public class FishManager {

    private final PhoenixFish plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    /** Swapped as a whole on reload, in config order. */
    private volatile Map<String, CustomFish> fish = Map.of();

    public FishManager(PhoenixFish plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        Map<String, CustomFish> loaded = new LinkedHashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("fish");
        if (section != null) {
            for (String id : section.getKeys(false)) {
                ConfigurationSection s = section.getConfigurationSection(id);
                if (s == null) continue;
                Material material = Material.matchMaterial(s.getString("material", "COD"));
                if (material == null) {
                    plugin.getLogger().warning("Fish '" + id + "' has an unknown material — skipped.");
                    continue;
                }
                ContentLanguageManager lang = plugin.getContentLanguageManager();
                Component name = miniMessage.deserialize(lang.getFishName(id, "<white>" + id));
                List<Component> lore = lang.getFishLore(id, List.of()).stream()
                        .map(miniMessage::deserialize).toList();
                ItemStack item = new ItemStack(material);
                item.editMeta(meta -> {
                    meta.displayName(name);
                    meta.lore(lore);
                });
                // Missing keys default to rarity 1, weights from 0.5 to 2.0, 10 XP and a chance of
                // 1.0.
                loaded.put(id, new CustomFish(id, name, s.getInt("rarity", 1), item,
                        s.getDouble("min-weight", 0.5), s.getDouble("max-weight", 2.0),
                        s.getInt("xp", 10), s.getDouble("chance", 1.0)));
            }
        }
        fish = loaded;
        plugin.getLogger().info("FishManager loaded " + loaded.size() + " fish.");
    }

    public List<CustomFish> getAllFish() {
        return new ArrayList<>(fish.values());
    }

    public CustomFish getFishById(String id) {
        return fish.get(id);
    }

    /**
     * Picks a fish with probability proportional to its chance; null when there is none.
     */
    public CustomFish rollFish() {
        // Sum and walk the same snapshot, so a reload in the middle of a roll cannot change the
        // total.
        List<CustomFish> all = getAllFish();
        // For example, chances of 1 and 3 give a total of 4. A roll of 2.5 becomes 1.5 after the
        // first fish and -1.5 after the second, so the second fish is picked, and it wins three
        // times in four.
        double roll = ThreadLocalRandom.current().nextDouble()
                * all.stream().mapToDouble(CustomFish::chance).sum();
        for (CustomFish f : all) {
            roll -= f.chance();
            if (roll < 0) return f;
        }
        // Reached when the list is empty, or when every chance is zero: the roll is then 0, and 0
        // minus 0 is never below 0.
        return null;
    }
}

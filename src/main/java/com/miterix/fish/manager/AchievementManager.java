/*
 * Tracks which configured achievements each player has unlocked, awards new ones by comparing the
 * player's cached fishing statistics with each definition's type and target, and shows them in a
 * 54-slot menu. Definitions come from features.achievements.list in the main config, and unlocks
 * are read from and written to achievements.yml in the data folder, keyed by player UUID.
 * checkAchievements tests every definition the player has not yet unlocked, then records,
 * announces and rewards each newly met one. A dirty flag marks changes so that save writes only
 * when something changed. While the feature is off, nothing is loaded or saved, and reload
 * switches between the two states.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.data.FishingData;
import com.miterix.fish.model.CustomFish;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AchievementManager {

    private final PhoenixFish plugin;
    private final MiniMessage miniMessage;
    /**
     * Read without a lock by the catch check and the menu; only reload and save are synchronized.
     */
    private volatile boolean enabled;

    // UUID → Set of unlocked achievement ids (lowercase)
    private final Map<UUID, Set<String>> unlocked = new ConcurrentHashMap<>();

    // Loaded achievement definitions
    private final Map<String, AchievementDef> definitions = new LinkedHashMap<>();

    /**
     * Set by every new unlock and by clear, and reset only after a successful write.
     */
    private volatile boolean dirty = false;

    // ---------------------------------------------------------------
    // Record
    // ---------------------------------------------------------------

    public record AchievementDef(
            String id,
            String type,
            String target,
            String tier,
            List<String> rewardCommands
    ) {}

    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------

    public AchievementManager(PhoenixFish plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        // The setting defaults to false, so with no setting present neither definitions nor
        // unlocks are loaded.
        this.enabled = plugin.getConfig().getBoolean("features.achievements.enabled", false);

        if (enabled) {
            loadDefinitions();
            loadUnlocks();
            plugin.getLogger().info("AchievementManager enabled — " + definitions.size() + " achievements loaded.");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void reload() {
        boolean newEnabled = plugin.getConfig().getBoolean("features.achievements.enabled", false);
        // When the state is unchanged and enabled, only the definitions are re-read, so the
        // unlocks in memory are not replaced by the older file contents.
        if (newEnabled == enabled) {
            if (newEnabled) loadDefinitions();
            return; // unlocks unchanged
        }
        if (newEnabled) {
            this.enabled = true;
            loadDefinitions();
            loadUnlocks();
            plugin.getLogger().info("AchievementManager enabled via reload — " + definitions.size() + " achievements loaded.");
        } else {
            // The save must happen before the flag flips, because save does nothing while
            // disabled.
            save();
            this.enabled = false;
            // Only the definitions are dropped; the unlock map stays in memory and is not re-read
            // when the feature is enabled again.
            definitions.clear();
            plugin.getLogger().info("AchievementManager disabled via reload — state saved.");
        }
    }

    // ---------------------------------------------------------------
    // Loading
    // ---------------------------------------------------------------

    private void loadDefinitions() {
        definitions.clear();
        ConfigurationSection list = plugin.getConfig().getConfigurationSection("features.achievements.list");
        if (list == null) return;

        for (String id : list.getKeys(false)) {
            ConfigurationSection sec = list.getConfigurationSection(id);
            if (sec == null) continue;
            try {
                // Types are upper-cased so that the switch labels in checkCondition match whatever
                // case the config uses; a missing type counts as total catches.
                String type = sec.getString("type", "TOTAL_CATCHS").toUpperCase();
                String target = sec.getString("target", "");
                String tier = sec.getString("tier", "none");
                List<String> rewardCommands = sec.getStringList("reward-commands");
                // Keys are stored lower-cased while the record keeps the original id, so two ids
                // that differ only in case end with the later one replacing the earlier one's
                // value.
                definitions.put(id.toLowerCase(), new AchievementDef(id, type, target, tier, rewardCommands));
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load achievement " + id + ": " + e.getMessage());
            }
        }
    }

    private File getFile() {
        return new File(plugin.getDataFolder(), "achievements.yml");
    }

    private void loadUnlocks() {
        File file = getFile();
        // With no file present, the map keeps whatever it already holds.
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        for (String uuidStr : cfg.getKeys(false)) {
            try {
                // Top-level keys that are not valid UUIDs are skipped silently.
                UUID uuid = UUID.fromString(uuidStr);
                Set<String> set = new HashSet<>(cfg.getStringList(uuidStr));
                unlocked.put(uuid, set);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public synchronized void save() {
        if (!enabled || !dirty) return;
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<UUID, Set<String>> entry : unlocked.entrySet()) {
            // Each set is written as a list, in the set's iteration order.
            cfg.set(entry.getKey().toString(), new ArrayList<>(entry.getValue()));
        }
        try {
            cfg.save(getFile());
            // A failed write leaves dirty set, so the next save tries again.
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save achievements.yml: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------
    // Check & award
    // ---------------------------------------------------------------

    /**
     * Evaluates all achievements for the player.
     *
     * @param player     the catching player
     * @param fish       the fish caught
     * @param amountCaught number of items caught
     * @param isMutation whether this was a mutation catch
     */
    public void checkAchievements(Player player, CustomFish fish, int amountCaught, boolean isMutation) {
        if (!enabled || player == null) return;
        if (plugin.getCacheManager() == null) return;
        FishingData data = plugin.getCacheManager().getData(player.getUniqueId());
        if (data == null) return;

        UUID uuid = player.getUniqueId();
        // Every definition is tested on each call; the catch arguments are passed through, but the
        // conditions read only the cached totals.
        Set<String> playerUnlocked = unlocked.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet());

        for (AchievementDef def : definitions.values()) {
            // Ids are lower-cased to match the keys stored in the unlocked sets.
            String id = def.id().toLowerCase();
            if (playerUnlocked.contains(id)) continue; // already unlocked

            boolean met = checkCondition(def, data, fish, amountCaught, isMutation);
            if (met) {
                playerUnlocked.add(id);
                unlockAchievement(player, def);
                // Several achievements can unlock in one call, and each gets its own message,
                // title, sound and commands.
                dirty = true;
            }
        }
    }

    private boolean checkCondition(AchievementDef def, FishingData data, CustomFish fish, int amountCaught, boolean isMutation) {
        switch (def.type()) {
            case "TOTAL_CATCHS" -> {
                // A target that cannot be parsed falls back to 1, so "50" needs fifty catches
                // while "abc" or an empty target needs one.
                int totalTarget = parseInt(def.target(), 1);
                return data.getTotalCatches() >= totalTarget;
            }
            case "RARITY_COUNT" -> {
                // The target has colon-separated parts: for "x:3:10", rarity 3 must have at least
                // 10 catches; the first part is not read, and fewer than three parts never match.
                String[] parts = def.target().split(":");
                if (parts.length >= 3) {
                    int rarity = parseInt(parts[1], 0);
                    int count = parseInt(parts[2], 1);
                    return data.getRarityCatches(rarity) >= count;
                }
                return false;
            }
            case "DISCOVERY_COUNT" -> {
                int discTarget = parseInt(def.target(), 1);
                return data.getDiscoveredFish().size() >= discTarget;
            }
            case "MUTATION_COUNT" -> {
                int mutTarget = parseInt(def.target(), 1);
                return data.getMutationCount() >= mutTarget;
            }
            // Unknown types never match, so such an achievement stays locked.
            default -> {
                return false;
            }
        }
    }

    private int parseInt(String s, int defaultVal) {
        // Only NumberFormatException is caught; surrounding whitespace is trimmed before parsing.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return defaultVal; }
    }

    private void unlockAchievement(Player player, AchievementDef def) {
        // Fetch localized title
        String localizedTitle = plugin.getContentLanguageManager().getAchievementTitle(def.id(), def.id());

        // Chat message
        player.sendMessage(miniMessage.deserialize(
                "<gold><bold>★ Achievement Unlocked!</bold></gold> <white>" + localizedTitle
                + "</white> <dark_gray>— <gray>" + def.type()
        ));

        // Title display
        if (plugin.getConfig().getBoolean("features.achievements.show-title", true)) {
            // The title fades in over 0.3 s, stays for 3 s and fades out over 0.8 s.
            Title.Times times = Title.Times.times(
                    Duration.ofMillis(300),
                    Duration.ofMillis(3000),
                    Duration.ofMillis(800)
            );
            Title title = Title.title(
                    miniMessage.deserialize("<gold><bold>★ ACHIEVEMENT!</bold></gold>"),
                    miniMessage.deserialize("<white>" + localizedTitle + "</white>"),
                    times
            );
            player.showTitle(title);
        }

        // Sound effect
        player.playSound(player, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);

        // Execute reward commands
        for (String cmd : def.rewardCommands()) {
            // %player% becomes the player's name and the command runs as console, on the main
            // thread; each command has its own try, so one failure does not stop the rest.
            String finalCmd = cmd.replace("%player%", player.getName());
            try {
                if (Bukkit.isPrimaryThread()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd);
                } else {
                    // Off the main thread the command is queued for the next tick, so any failure
                    // it throws happens later, outside this try, and is not logged here.
                    Bukkit.getScheduler().runTask(plugin,
                            () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd));
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Achievement reward command failed: '" + finalCmd + "': " + e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------
    // GUI holder
    // ---------------------------------------------------------------

    public static class AchievementGUIHolder implements InventoryHolder {
        /**
         * The holder serves only as a marker that the listener checks; it holds no inventory
         * itself.
         */
        @Override
        public Inventory getInventory() { return null; }
    }

    /**
     * Opens the Achievement GUI for a player.
     */
    public void openGUI(Player player) {
        if (!enabled) {
            String disabledMsg = plugin.getMessageManager().getPlainMessage("achievements_disabled");
            // A message counts as missing when it is null, empty or equal to its own key, and the
            // built-in text is used instead.
            if (disabledMsg == null || "achievements_disabled".equals(disabledMsg) || disabledMsg.isEmpty()) {
                disabledMsg = "<red>Achievement system is disabled.";
            }
            player.sendMessage(miniMessage.deserialize(disabledMsg));
            return;
        }

        Set<String> playerUnlocked = unlocked.getOrDefault(player.getUniqueId(), Collections.emptySet());
        int total = definitions.size();
        // Only unlocked ids that are still defined are counted: with three unlocks, one of them
        // since removed from the config, the title shows 2.
        int unlockedCount = (int) definitions.keySet().stream().filter(playerUnlocked::contains).count();

        String titleTemplate = plugin.getMessageManager().getPlainMessage("achievements_menu_title");
        if (titleTemplate == null || "achievements_menu_title".equals(titleTemplate) || titleTemplate.isEmpty()) {
            titleTemplate = "<dark_gray>» <gold>Achievements <dark_gray>(<white>%unlocked%/%total%</white>)";
        }
        String guiTitle = titleTemplate
                .replace("%unlocked%", String.valueOf(unlockedCount))
                .replace("%total%", String.valueOf(total));

        // The menu has 54 slots, six rows of nine, and the holder marks it for the protecting
        // listener.
        Inventory inv = Bukkit.createInventory(new AchievementGUIHolder(), 54, miniMessage.deserialize(guiTitle));

        // Arrange achievements in rows of 9 starting from slot 0
        int slot = 0;
        for (AchievementDef def : definitions.values()) {
            // At most 45 achievements are shown, in config order; the rest are not listed.
            if (slot >= 45) break; // bottom row stays empty

            boolean isUnlocked = playerUnlocked.contains(def.id().toLowerCase());

            String localizedTitle = plugin.getContentLanguageManager().getAchievementTitle(def.id(), def.id());

            Material mat = isUnlocked ? Material.GOLD_INGOT : Material.GRAY_DYE;
            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.displayName(miniMessage.deserialize(
                        (isUnlocked ? "<gold><bold>" : "<gray><italic>") + localizedTitle
                ));

                List<Component> lore = new ArrayList<>();
                
                // An empty list as the fallback makes a missing localized lore fall through to the
                // type, target and tier lines.
                List<String> localizedLore = plugin.getContentLanguageManager().getAchievementLore(def.id(), List.of());
                if (localizedLore != null && !localizedLore.isEmpty()) {
                    for (String line : localizedLore) {
                        lore.add(miniMessage.deserialize(line));
                    }
                } else {
                    lore.add(miniMessage.deserialize("<gray>Type: <white>" + def.type()));
                    lore.add(miniMessage.deserialize("<gray>Target: <white>" + def.target()));
                    lore.add(miniMessage.deserialize("<gray>Tier: <white>" + def.tier()));
                }
                
                // Adds a blank line to separate the description from the status line.
                lore.add(miniMessage.deserialize(""));
                lore.add(miniMessage.deserialize(isUnlocked ? "<green>✔ Unlocked" : "<dark_red>✖ Locked"));
                meta.lore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
            slot++;
        }

        player.openInventory(inv);
    }

    /**
     * Save achievements to disk on plugin shutdown.
     */
    public void shutdown() {
        save();
    }

    /**
     * Clear all achievement data for a player.
     */
    public void clear(UUID uuid) {
        // Removing the key means the next save writes the file without this player.
        unlocked.remove(uuid);
        dirty = true;
    }
}

/*
 * Keeps a per-player score tally for a timed fishing season, stored in seasons.yml in the plugin
 * data folder, and closes out the season once its configured length has passed. The constructor
 * and reload() read the enabled flag. Only when the flag is on does load() fill the score map and
 * scheduleSeasonCheck() start an hourly main-thread timer. Callers feed points through addScore,
 * which marks the state dirty, and save() writes the file only while the manager is enabled and
 * dirty. When the timer sees that the duration has elapsed, endSeason ranks the scores, pays
 * online players, resets the counter and start time, and saves.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.data.CacheManager;
import com.miterix.fish.data.FishingData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages seasonal fishing leaderboards.
 *
 * <p>A {@code dirty} flag prevents disk writes when no scores have changed.
 * The flag is set on every {@link #addScore} call and cleared on {@link #save()}.
 *
 * <p><b>Disabled by default.</b> When {@code features.seasons.enabled} is {@code false},
 * this manager is a no-op: no scoring, no timer tasks, no disk writes, no memory growth.
 */
public class SeasonManager {

    private final PhoenixFish plugin;
    private final MiniMessage miniMessage;

    /**
     * Written in the constructor and in the synchronized reload; volatile so that unsynchronized
     * readers such as addScore and isEnabled see the change.
     */
    private volatile boolean enabled;

    /** Running task that checks for season expiry every hour. */
    private BukkitTask seasonCheckTask;
    /**
     * Maps player UUID to accumulated season points; a concurrent map so addScore can merge
     * without the lock that save and reload take, and addScore only ever adds positive amounts.
     */
    private final Map<UUID, Integer> scores = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds when the current season began; the season ends at this value plus
     * duration-days.
     */
    private long seasonStartTime;
    private int seasonNumber;

    /**
     * Dirty flag to skip empty disk writes.
     * Set to true whenever a score changes.
     */
    private volatile boolean dirty = false;

    public SeasonManager(PhoenixFish plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.enabled = plugin.getConfig().getBoolean("features.seasons.enabled", false);

        // When disabled, nothing is read from disk and no timer is created, so getSeasonNumber and
        // getSeasonStartTime return 0.
        if (enabled) {
            load();
            scheduleSeasonCheck();
            plugin.getLogger().info("SeasonManager enabled — season " + seasonNumber
                    + " (started " + new Date(seasonStartTime) + ")");
        }
        // Disabled by default — zero overhead when off
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Applies a change of the enabled flag after the plugin config has been reloaded.
     */
    public synchronized void reload() {
        boolean newEnabled = plugin.getConfig().getBoolean("features.seasons.enabled", false);
        // Nothing happens unless the flag actually flipped, so repeated reloads never schedule a
        // second timer.
        if (newEnabled == enabled) return;

        if (newEnabled) {
            this.enabled = true;
            // load() adds file entries into the map without clearing it; the map is empty here
            // because disabling clears it.
            load();
            scheduleSeasonCheck();
            plugin.getLogger().info("SeasonManager enabled via reload — season "
                    + seasonNumber);
        } else {
            // save() must run while enabled is still true, since it returns at once when disabled;
            // moving the flag change above it would drop unsaved scores.
            save();
            if (seasonCheckTask != null) {
                try { seasonCheckTask.cancel(); } catch (Throwable ignored) {}
                seasonCheckTask = null;
            }
            this.enabled = false;
            scores.clear();
            plugin.getLogger().info("SeasonManager disabled via reload — state saved, hourly check cancelled.");
        }
    }

    private File getFile() {
        return new File(plugin.getDataFolder(), "seasons.yml");
    }

    private void load() {
        File file = getFile();
        // With no file, season 1 starts now with no scores, and nothing is written until a save
        // finds dirty set.
        if (!file.exists()) {
            // First run — start a fresh season
            this.seasonStartTime = System.currentTimeMillis();
            this.seasonNumber = 1;
            return;
        }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // Missing keys fall back to the current time and season 1.
        this.seasonStartTime = cfg.getLong("start-time", System.currentTimeMillis());
        this.seasonNumber = cfg.getInt("season-number", 1);
        ConfigurationSection scoresSec = cfg.getConfigurationSection("scores");
        if (scoresSec != null) {
            for (String uuidStr : scoresSec.getKeys(false)) {
                try {
                    // Keys that are not valid UUIDs throw and are skipped, so one bad entry does
                    // not stop the rest from loading.
                    UUID uuid = UUID.fromString(uuidStr);
                    scores.put(uuid, scoresSec.getInt(uuidStr, 0));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    /**
     * Skips write when no scores have changed since last save.
     */
    public synchronized void save() {
        if (!enabled) return;
        if (!dirty) return;                  // Optimisation: skip empty writes

        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("start-time", seasonStartTime);
        cfg.set("season-number", seasonNumber);
        // The whole file is rebuilt from memory each time, so entries removed from the map, by
        // clear or a season reset, disappear from disk.
        for (Map.Entry<UUID, Integer> entry : scores.entrySet()) {
            cfg.set("scores." + entry.getKey().toString(), entry.getValue());
        }
        try {
            cfg.save(getFile());
            dirty = false; // Successfully persisted → safe to clear
        } catch (IOException e) {
            // On failure dirty stays true, so the next save() retries the write.
            plugin.getLogger().severe("Failed to save seasons.yml: " + e.getMessage());
        }
    }

    /**
     * Adds seasonal score points for a player instantly and sets the dirty flag.
     * No-op when disabled.
     */
    public void addScore(Player player, int points) {
        // Zero or negative points, a null player or a disabled manager leave the map untouched.
        if (!enabled || player == null || points <= 0) return;
        UUID uuid = player.getUniqueId();
        // merge adds atomically per key: a player with 5 points who gains 3 ends at 8, and a first
        // catch of 3 inserts 3.
        scores.merge(uuid, points, Integer::sum);
        dirty = true; // Mark for saving
    }

    public int getScore(UUID uuid) {
        // Unknown players read as 0, including when the manager is disabled.
        return scores.getOrDefault(uuid, 0);
    }

    public Map<UUID, Integer> getLeaderboard() {
        // Copies the entries so that sorting never touches the live map; the caller receives a
        // snapshot.
        List<Map.Entry<UUID, Integer>> sorted = new ArrayList<>(scores.entrySet());
        // Highest score comes first; equal scores come out in whatever order the concurrent map
        // iterated them.
        sorted.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        Map<UUID, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<UUID, Integer> e : sorted) result.put(e.getKey(), e.getValue());
        return result;
    }

    private void scheduleSeasonCheck() {
        // Read once here and captured by the timer lambda, so a changed duration-days only affects
        // expiry after the task is rescheduled, while getTimeRemaining reads it on every call.
        long durationDays = plugin.getConfig().getLong("features.seasons.duration-days", 30);
        // Check every hour (72000 ticks)
        long intervalTicks = 72000L;
        // runTaskTimer runs on the main server thread, first after one interval and then every
        // interval, so endSeason can call Bukkit APIs directly.
        this.seasonCheckTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long elapsed = System.currentTimeMillis() - seasonStartTime;
            // With the default 30 days this is 30 × 86,400,000 = 2,592,000,000 ms; an expired
            // season is caught at the next hourly run, so it can end up to an hour late.
            long durationMs = durationDays * 24L * 60L * 60L * 1000L;
            if (elapsed >= durationMs) {
                endSeason();
            }
        }, intervalTicks, intervalTicks);
    }

    private void endSeason() {
        plugin.getLogger().info("Season " + seasonNumber + " ending — distributing rewards.");

        // Announce
        if (plugin.getConfig().getBoolean("features.seasons.announce-end", true)) {
            Bukkit.broadcast(miniMessage.deserialize(
                    "<gold><bold>★ Fishing Season " + seasonNumber + " has ended!</bold></gold>"));
        }

        // Distribute rewards to top online players by rank
        Map<UUID, Integer> leaderboard = getLeaderboard();
        ConfigurationSection rewards = plugin.getConfig().getConfigurationSection("features.seasons.end-rewards");
        // Ranks count only online players: offline entries are skipped before rank++, so if the
        // top scorer is offline, the best online player receives the rewards under key 1.
        int rank = 1;
        for (Map.Entry<UUID, Integer> entry : leaderboard.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null) continue;
            if (rewards != null) {
                // Reward sections are keyed by rank number as text, such as end-rewards.1 and
                // end-rewards.2; a rank without a section gets nothing.
                ConfigurationSection rankSec = rewards.getConfigurationSection(String.valueOf(rank));
                if (rankSec != null) {
                    double money = rankSec.getDouble("money", 0);
                    if (money > 0) {
                        CacheManager cache = plugin.getCacheManager();
                        if (cache != null) {
                            // Money is credited only to cached data; a missing cache or entry
                            // skips the payment.
                            FishingData data = cache.getData(player.getUniqueId());
                            if (data != null) data.addBalance(money);
                        }
                    }
                    for (String cmd : rankSec.getStringList("commands")) {
                        // Each command runs as the console, with %player% replaced by the player's
                        // name.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                cmd.replace("%player%", player.getName()));
                    }
                    player.sendMessage(miniMessage.deserialize(
                            "<gold>Season Rank " + rank + ": <white>$" + String.format("%.2f", money)));
                }
            }
            rank++;
        }

        // Participation reward
        double participationMoney = plugin.getConfig().getDouble(
                "features.seasons.participation-reward.money", 0);
        // Every online player with a score gets the flat participation amount on top of any rank
        // reward; offline players receive nothing.
        for (UUID uuid : scores.keySet()) {
            if (participationMoney > 0) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    CacheManager cache = plugin.getCacheManager();
                    if (cache != null) {
                        FishingData data = cache.getData(uuid);
                        if (data != null) data.addBalance(participationMoney);
                    }
                    p.sendMessage(miniMessage.deserialize("<gray>Season participation reward: <green>$" + String.format("%.2f", participationMoney)));
                }
            }
        }

        // Reset for next season
        seasonNumber++;
        // The number and start time change before the save, so the new season is what gets stored.
        seasonStartTime = System.currentTimeMillis();
        scores.clear();
        // Set explicitly so the reset is written even though the map is now empty.
        dirty = true; // Force save after the reset
        save();

        // Uses the incremented number, and announce-end only gates the ending message, not this
        // one.
        Bukkit.broadcast(miniMessage.deserialize(
                "<gold><bold>★ Fishing Season " + seasonNumber + " has begun!</bold></gold>"));
    }

    public void shutdown() {
        // Stores pending scores; does nothing when disabled or when nothing has changed.
        save();
    }

    /** Clears a player's current season score and leaderboard entry. */
    public void clear(UUID uuid) {
        // Marks dirty so the removal reaches disk on the next save, since save rebuilds the file
        // only from the map.
        scores.remove(uuid);
        dirty = true;
    }

    // ── Accessors ───────────────────────────────────────────────────────────────

    public long getSeasonStartTime() {
        return seasonStartTime;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public long getTimeRemaining() {
        long durationDays = plugin.getConfig().getLong("features.seasons.duration-days", 30);
        long durationMs = durationDays * 24L * 60L * 60L * 1000L;
        long elapsed = System.currentTimeMillis() - seasonStartTime;
        // Clamped at 0 because the season can be past its end until the next hourly check runs
        // endSeason.
        return Math.max(0, durationMs - elapsed);
    }
}

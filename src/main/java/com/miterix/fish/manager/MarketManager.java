/*
 * Keeps a price multiplier per fish id that shrinks with each sale and drifts back toward 1.0 for
 * every whole hour that passes, persisted in fish_market.yml. The constructor and reload read the
 * enable flag and call load, applyDecay runs hourly recovery before shrinking a value, and save
 * and shutdown write to disk only when something changed. Keys are lower-cased on load, lookup and
 * decay, so fish ids match regardless of case, and getMultiplier returns 1.0 while the feature is
 * disabled or for unknown fish.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class MarketManager {
    private final PhoenixFish plugin;
    private volatile boolean enabled;
    private final Map<String, Double> multipliers = new ConcurrentHashMap<>();
    /**
     * Set by applyDecay and applyRecovery, and cleared only after a successful write, so a failed
     * save is retried on the next save call.
     */
    private volatile boolean dirty = false;
    private long lastRecoveryTime;

    public MarketManager(PhoenixFish plugin) {
        this.plugin = plugin;
        this.enabled = plugin.getConfig().getBoolean("features.dynamic-pricing.enabled", false);
        if (this.enabled) {
            load();
            this.lastRecoveryTime = System.currentTimeMillis();
            plugin.getLogger().info("MarketManager enabled — dynamic pricing active.");
        }
    }

    public boolean isEnabled() { return enabled; }

    /** Called during plugin reload to allow enabling/disabling dynamic pricing at runtime. */
    public synchronized void reload() {
        boolean newEnabled = plugin.getConfig().getBoolean("features.dynamic-pricing.enabled", false);

        // The flag did not change, so while enabled this only catches up on the hours that have
        // passed since the last recovery.
        if (newEnabled == this.enabled) {
            if (newEnabled) applyRecovery();
            return;
        }

        if (newEnabled) {
            // Enabling
            this.enabled = true;
            load();
            if (lastRecoveryTime == 0L) lastRecoveryTime = System.currentTimeMillis();
            plugin.getLogger().info("MarketManager enabled via reload — dynamic pricing active.");
        } else {
            // Disabling
            save();
            this.enabled = false;
            multipliers.clear();
            plugin.getLogger().info("MarketManager disabled via reload — state saved.");
        }
    }

    private File getFile() {
        return new File(plugin.getDataFolder(), "fish_market.yml");
    }

    private void load() {
        File file = getFile();
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = cfg.getConfigurationSection("multipliers");
        if (sec != null) {
            for (String fishId : sec.getKeys(false)) {
                // A value that is not a number reads as the neutral 1.0.
                multipliers.put(fishId.toLowerCase(), sec.getDouble(fishId, 1.0));
            }
        }
        // With no stored timestamp, recovery counts from the moment of loading.
        lastRecoveryTime = cfg.getLong("last-recovery", System.currentTimeMillis());
    }

    /**
     * Persists the current multipliers to disk, only when dynamic pricing
     * is enabled and something changed since the last save.
     */
    public synchronized void save() {
        if (!enabled || !dirty) return;
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<String, Double> entry : multipliers.entrySet()) {
            cfg.set("multipliers." + entry.getKey(), entry.getValue());
        }
        cfg.set("last-recovery", lastRecoveryTime);
        try {
            cfg.save(getFile());
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save fish_market.yml: " + e.getMessage());
        }
    }

    public double getMultiplier(String fishId) {
        if (!enabled || fishId == null) return 1.0;
        return multipliers.getOrDefault(fishId.toLowerCase(), 1.0);
    }

    public void applyDecay(String fishId, int amountSold) {
        if (!enabled || fishId == null) return;
        applyRecovery();
        double decayRate = plugin.getConfig().getDouble("features.dynamic-pricing.decay-per-sale", 0.97);
        double minMult   = plugin.getConfig().getDouble("features.dynamic-pricing.min-multiplier", 0.3);
        String key = fishId.toLowerCase();
        double current = multipliers.getOrDefault(key, 1.0);
        // Example: a multiplier of 1.0 with a rate of 0.97 and 3 fish sold becomes 0.912673, then
        // is floored at min-multiplier. An amountSold of zero or less leaves the value unchanged
        // but still marks it dirty.
        for (int i = 0; i < amountSold; i++) {
            current *= decayRate;
        }
        current = Math.max(minMult, current);
        multipliers.put(key, current);
        dirty = true;
    }

    public void applyRecovery() {
        if (!enabled) return;
        long now = System.currentTimeMillis();
        long hoursPassed = (now - lastRecoveryTime) / 3_600_000L;
        if (hoursPassed <= 0) return;

        double recoveryRate = plugin.getConfig().getDouble("features.dynamic-pricing.recovery-per-hour", 0.01);
        double maxMult      = plugin.getConfig().getDouble("features.dynamic-pricing.max-multiplier", 1.5);

        for (Map.Entry<String, Double> entry : multipliers.entrySet()) {
            double current = entry.getValue();
            for (long h = 0; h < hoursPassed; h++) {
                // Each hour moves the value one step toward 1.0 and never past it. For example,
                // 0.95 at a rate of 0.01 becomes 0.98 after 3 hours, and 0.995 stops at 1.0.
                if (current < 1.0) {
                    current += recoveryRate;
                    if (current > 1.0) current = 1.0;
                } else if (current > 1.0) {
                    current -= recoveryRate;
                    if (current < 1.0) current = 1.0;
                }
            }
            // setValue on a ConcurrentHashMap entry writes through to the map. The clamp also
            // applies a fixed floor of 0.1, separate from min-multiplier.
            entry.setValue(Math.min(maxMult, Math.max(0.1, current)));
        }

        lastRecoveryTime = now;
        dirty = true;
    }

    public void shutdown() { save(); }
}

package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.listener.FishingListener;
import com.miterix.fish.minigame.MinigameTask;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manages per-player fishing mode (custom minigame vs. vanilla).
 *
 * Persistence uses the player's persistent data container so state survives
 * reconnects automatically.
 */
public class FishingModeManager {

    public enum Mode {
        CUSTOM,
        VANILLA
    }

    public enum ToggleResult {
        SUCCESS,
        NO_PERMISSION,
        FEATURE_DISABLED,
        COOLDOWN
    }

    private final PhoenixFish plugin;
    private final NamespacedKey modeKey;
    private final ConcurrentHashMap<UUID, Long> lastToggle = new ConcurrentHashMap<>();

    private final boolean featureEnabled;
    private final boolean requirePermission;
    private final boolean broadcastChange;
    private final long toggleCooldownSeconds;
    private final Mode defaultMode;

    public FishingModeManager(PhoenixFish plugin) {
        this.plugin = plugin;
        // The key is namespaced by the plugin, so renaming "fishing_mode" orphans every stored
        // choice and players fall back to the default.
        this.modeKey = new NamespacedKey(plugin, "fishing_mode");

        this.featureEnabled        = plugin.getConfig().getBoolean("fishing-mode.enabled", true);
        this.requirePermission     = plugin.getConfig().getBoolean("fishing-mode.require-permission", false);
        this.broadcastChange       = plugin.getConfig().getBoolean("fishing-mode.broadcast-change", false);
        this.toggleCooldownSeconds = plugin.getConfig().getLong("fishing-mode.toggle-cooldown", 5L);
        // Any unrecognised or blank value falls back to CUSTOM rather than failing startup.
        this.defaultMode           = parseMode(plugin.getConfig().getString("fishing-mode.default-mode", "custom"), Mode.CUSTOM);
    }

    private Mode parseMode(String raw, Mode fallback) {
        if (raw == null || raw.trim().isEmpty()) return fallback;
        try {
            // Matching ignores case and surrounding spaces, so " Vanilla " parses as VANILLA.
            return Mode.valueOf(raw.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    // ── config accessors ─────────────────────────────────────────────────────

    public boolean isFeatureEnabled()    { return featureEnabled; }
    public boolean isRequirePermission() { return requirePermission; }
    public boolean isBroadcastChange()   { return broadcastChange; }
    public Mode getDefaultMode()         { return defaultMode; }

    // ── mode ops ─────────────────────────────────────────────────────────────

    /** Returns the player's current mode, or the configured default if not yet set. */
    public Mode getMode(Player player) {
        Byte stored = player.getPersistentDataContainer().get(modeKey, PersistentDataType.BYTE);
        if (stored != null) {
            // Encoding must match setMode: 1 means VANILLA and any other stored byte reads as
            // CUSTOM.
            return stored == 1 ? Mode.VANILLA : Mode.CUSTOM;
        }
        return defaultMode;
    }

    /** True only if the player has explicitly chosen a mode in the past. */
    public boolean hasPlayerChoice(Player player) {
        return player.getPersistentDataContainer().has(modeKey, PersistentDataType.BYTE);
    }

    /** True if the player is currently in vanilla mode. */
    public boolean isVanillaMode(Player player) {
        return getMode(player) == Mode.VANILLA;
    }

    /** Seconds until the player may toggle again. Zero means no active cooldown. */
    public long getRemainingCooldown(Player player) {
        // A cooldown of zero or below disables the cooldown entirely.
        if (toggleCooldownSeconds <= 0) return 0;
        Long last = lastToggle.get(player.getUniqueId());
        if (last == null) return 0;
        long elapsed = System.currentTimeMillis() - last;
        long cooldownMillis = toggleCooldownSeconds * 1000L;
        if (elapsed >= cooldownMillis) return 0;
        // Rounds up so a partial second still counts, e.g. 5000 ms cooldown, 1200 ms elapsed
        // leaves 3800 ms, giving 4, never 0 while blocked.
        return ((cooldownMillis - elapsed) + 999L) / 1000L;
    }

    /**
     * Toggles the player's fishing mode. Performs cooldown and permission checks.
     * Cancels any active custom minigame if the player switches to vanilla.
     *
     * @return the result of the attempt; on SUCCESS the mode is flipped & persisted.
     */
    public ToggleResult toggle(Player player) {
        if (!featureEnabled) return ToggleResult.FEATURE_DISABLED;
        if (requirePermission
                && !player.hasPermission("phoenixfish.toggle")
                && !player.hasPermission("phoenixfish.admin")) {
            return ToggleResult.NO_PERMISSION;
        }
        // Permission is checked first, so players without it are told NO_PERMISSION, not COOLDOWN.
        if (getRemainingCooldown(player) > 0) return ToggleResult.COOLDOWN;

        // Flips the effective mode, so a player with no stored choice flips away from the
        // configured default.
        Mode newMode = isVanillaMode(player) ? Mode.CUSTOM : Mode.VANILLA;
        setMode(player, newMode);

        if (newMode == Mode.VANILLA) {
            cancelActiveMinigameSilently(player);
        }

        // Stamped only on success, so refused attempts do not restart the cooldown; the map lives
        // in memory and is lost on restart.
        lastToggle.put(player.getUniqueId(), System.currentTimeMillis());
        return ToggleResult.SUCCESS;
    }

    private void cancelActiveMinigameSilently(Player player) {
        FishingListener listener = plugin.getFishingListener();
        // The listener can be absent, in which case there is no minigame to cancel.
        if (listener == null) return;
        MinigameTask task = listener.getActiveMinigames().get(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }

    public void setMode(Player player, Mode mode) {
        // Null stores the default explicitly, after which hasPlayerChoice reports true.
        Mode target = mode == null ? defaultMode : mode;
        player.getPersistentDataContainer().set(
            modeKey,
            PersistentDataType.BYTE,
            (byte) (target == Mode.VANILLA ? 1 : 0)
        );
    }

    /** Wipes the player's stored choice and cooldown so they fall back to the default. */
    public void resetPlayer(Player player) {
        player.getPersistentDataContainer().remove(modeKey);
        lastToggle.remove(player.getUniqueId());
    }

    public void resetPlayer(UUID uuid) {
        lastToggle.remove(uuid);
        // For an offline player only the cooldown is cleared; their stored choice stays in place.
        Player player = plugin.getServer().getPlayer(uuid);
        if (player != null) {
            player.getPersistentDataContainer().remove(modeKey);
        }
    }
}

package com.miterix.fish.util;

import com.miterix.fish.PhoenixFish;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Shared helper for playing config-driven sounds. Resolves the {@link Sound} key
 * from {@code config.yml} with a safe fallback when the key is missing or invalid.
 */
public final class SoundUtils {

    private SoundUtils() {
        // Blocks instantiation even through reflection; every member is static.
        throw new UnsupportedOperationException("Utility class — no instances");
    }

    /**
     * Plays the sound configured at {@code path} (relative to config.yml root) to
     * {@code player}. Falls back to {@code defaultSound} if the key is missing,
     * empty, or names an invalid {@link Sound}. No-ops if the plugin or player is
     * null, the player is offline, or the resolved sound is null.
     */
    public static void playFromConfig(PhoenixFish plugin,
                                      Player player,
                                      String path,
                                      Sound defaultSound,
                                      float volume,
                                      float pitch) {
        // An offline player gets nothing, which also skips the config lookup and any warning.
        if (plugin == null || player == null || !player.isOnline()) return;

        Sound soundToPlay = defaultSound;
        String soundName = plugin.getConfig().getString(path);

        if (soundName != null && !soundName.isEmpty()) {
            try {
                // Upper-casing lets config use any case, so "ui_toast_challenge_complete" resolves
                // to the same constant.
                soundToPlay = Sound.valueOf(soundName.toUpperCase());
            } catch (IllegalArgumentException e) {
                // A bad name keeps the default and logs on every call, not just once.
                plugin.getLogger().warning("Invalid sound in config: " + soundName
                        + " (path: " + path + "). Using the default sound: "
                        + (defaultSound != null ? defaultSound.name() : "none"));
            }
        }

        if (soundToPlay != null) {
            // Played at the player entity, so only that player's own position is used.
            player.playSound(player, soundToPlay, volume, pitch);
        }
    }
}

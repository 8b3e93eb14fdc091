/*
 * Keeps each player's and the server's heaviest catch per fish id in memory and mirrors them to
 * records.yml in the data folder. The constructor loads the file once. checkRecords compares each
 * catch with both maps, updates whichever it beats, sends the matching message and marks the data
 * dirty. save writes the whole file from the maps only after such a change, and the getters give
 * 0.0 for any player or fish with no record.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.model.CustomFish;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Personal and server best weights per fish id, kept in records.yml.
 */
public class RecordManager {

    private final PhoenixFish plugin;
    private final Map<UUID, Map<String, Double>> personal = new ConcurrentHashMap<>();
    private final Map<String, Double> server = new ConcurrentHashMap<>();
    /**
     * Set by each new record and cleared only after a successful write, so a failed save leaves it
     * set and the next save writes again.
     */
    private volatile boolean dirty = false;

    public RecordManager(PhoenixFish plugin) {
        this.plugin = plugin;
        load();
    }

    private File getFile() {
        return new File(plugin.getDataFolder(), "records.yml");
    }

    private void load() {
        File file = getFile();
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection serverSec = cfg.getConfigurationSection("server");
        if (serverSec != null) {
            for (String fishId : serverSec.getKeys(false)) server.put(fishId, serverSec.getDouble(fishId, 0.0));
        }
        ConfigurationSection playersSec = cfg.getConfigurationSection("players");
        if (playersSec == null) return;
        for (String uuidStr : playersSec.getKeys(false)) {
            ConfigurationSection sec = playersSec.getConfigurationSection(uuidStr);
            if (sec == null) continue;
            try {
                // A key that is not a valid UUID makes fromString throw before any entry is
                // created, so that section is skipped and the other players still load.
                Map<String, Double> records = personal.computeIfAbsent(UUID.fromString(uuidStr), k -> new ConcurrentHashMap<>());
                for (String fishId : sec.getKeys(false)) records.put(fishId, sec.getDouble(fishId, 0.0));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public synchronized void save() {
        if (!dirty) return;
        YamlConfiguration cfg = new YamlConfiguration();
        // The file is rebuilt from the maps each time rather than patched: a server cod best of
        // 2.0 becomes "server.cod" and a player's becomes "players.<uuid>.cod".
        server.forEach((fishId, weight) -> cfg.set("server." + fishId, weight));
        personal.forEach((uuid, records) -> records.forEach(
                (fishId, weight) -> cfg.set("players." + uuid + "." + fishId, weight)));
        try {
            cfg.save(getFile());
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save records.yml: " + e.getMessage());
        }
    }

    /**
     * Keeps the weight as the player's and the server's best when it beats them, and says so.
     */
    public void checkRecords(Player player, CustomFish fish, double weight, String formattedWeight) {
        Map<String, String> ph = Map.of(
                "%player%", player.getName(),
                "%fish_name%", PlainTextComponentSerializer.plainText().serialize(fish.name()),
                "%weight%", formattedWeight);
        Map<String, Double> own = personal.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
        // Strictly greater, so equalling the best sets nothing; a fish with no record compares
        // against 0.0, so the first positive catch sets it.
        if (weight > own.getOrDefault(fish.id(), 0.0)) {
            own.put(fish.id(), weight);
            dirty = true;
            player.sendMessage(plugin.getMessageManager().getMessage("record_personal", true, ph));
        }
        // Checked apart from the personal best: with personal 1.5, server 3.0 and a 2.0 catch,
        // only the personal best changes.
        if (weight > server.getOrDefault(fish.id(), 0.0)) {
            server.put(fish.id(), weight);
            dirty = true;
            Bukkit.broadcast(plugin.getMessageManager().getMessage("record_server", true, ph));
        }
    }

    public double getPersonalRecord(UUID uuid, String fishId) {
        // An unknown player reads from an empty map, so lookups never add an entry.
        return personal.getOrDefault(uuid, Map.of()).getOrDefault(fishId, 0.0);
    }

    public double getServerRecord(String fishId) {
        return server.getOrDefault(fishId, 0.0);
    }
}

package com.miterix.fish.data;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.manager.database.IDatabase;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Holds the data of online players: loaded on join, saved on quit and on shutdown.
 */
public class CacheManager {

    private final PhoenixFish plugin;
    private final IDatabase database;
    private final Map<UUID, FishingData> cache = new ConcurrentHashMap<>();

    public CacheManager(PhoenixFish plugin, IDatabase database) {
        this.plugin = plugin;
        this.database = database;
    }

    /** Data of an online player, or null when it is not loaded. */
    public FishingData getData(UUID uuid) {
        return cache.get(uuid);
    }

    public void load(UUID uuid) {
        cache.put(uuid, database.loadData(uuid).join());
    }

    public void unload(UUID uuid) {
        FishingData data = cache.remove(uuid);
        if (data != null) database.saveData(uuid, data).join();
    }

    public void saveAll() {
        database.batchSave(cache.values()).join();
    }

    /**
     * Adds XP and levels the player up while the XP reaches level × 100; each level gives a
     * skill point.
     */
    public void addXpAndCheckLevel(Player player, int xp) {
        FishingData data = getData(player.getUniqueId());
        if (data == null) return;
        data.setTotalXp(data.getTotalXp() + xp);
        data.setCurrentXp(data.getCurrentXp() + xp);
        while (data.getCurrentXp() >= data.getCurrentLevel() * 100) {
            data.setCurrentXp(data.getCurrentXp() - data.getCurrentLevel() * 100);
            data.setCurrentLevel(data.getCurrentLevel() + 1);
            data.setSkillPoints(data.getSkillPoints() + 1);
            player.sendMessage(plugin.getMessageManager().getMessage("level_up", true,
                    Map.of("%level%", String.valueOf(data.getCurrentLevel()))));
            player.playSound(player, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        }
    }
}

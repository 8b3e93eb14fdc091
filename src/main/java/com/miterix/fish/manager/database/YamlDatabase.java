package com.miterix.fish.manager.database;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.data.FishingData;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Player data in one YAML file a player, {@code playerdata/<uuid>.yml} in the data folder. The
 * files are small, so reads and writes happen on the calling thread and the futures come back
 * completed.
 */
public class YamlDatabase implements IDatabase {

    private final PhoenixFish plugin;
    private final File folder;

    public YamlDatabase(PhoenixFish plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "playerdata");
    }

    @Override
    public void init() {
        folder.mkdirs();
    }

    @Override
    public void close() {
        // Nothing stays open between calls.
    }

    @Override
    public CompletableFuture<FishingData> loadData(UUID uuid) {
        File file = new File(folder, uuid + ".yml");
        if (!file.exists()) return CompletableFuture.completedFuture(new FishingData(uuid));
        return CompletableFuture.completedFuture(
                FishingData.fromConfig(uuid, YamlConfiguration.loadConfiguration(file)));
    }

    @Override
    public CompletableFuture<Void> saveData(UUID uuid, FishingData data) {
        YamlConfiguration cfg = new YamlConfiguration();
        data.toConfig(cfg);
        try {
            cfg.save(new File(folder, uuid + ".yml"));
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save player data " + uuid + ": " + e.getMessage());
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> batchSave(Collection<FishingData> dataList) {
        for (FishingData data : dataList) {
            saveData(data.getUuid(), data);
        }
        return CompletableFuture.completedFuture(null);
    }
}

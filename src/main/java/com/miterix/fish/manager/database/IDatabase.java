/*
 * Contract for a player-data store: init and close bracket its use, and loadData, saveData and
 * batchSave return futures that complete when the asynchronous read or write finishes.
 */
package com.miterix.fish.manager.database;

import com.miterix.fish.data.FishingData;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface IDatabase {
    void init();

    void close();

    CompletableFuture<FishingData> loadData(UUID uuid);

    /**
     * Saves individual player data asynchronously.
     */
    CompletableFuture<Void> saveData(UUID uuid, FishingData data);

    CompletableFuture<Void> batchSave(Collection<FishingData> dataList);
}

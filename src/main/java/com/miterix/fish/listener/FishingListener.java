/*
 * Handles the player fish event and the join and quit events. A map keyed by player UUID holds
 * each running minigame. While a minigame runs, it receives the player's reels and no new fish is
 * rolled. Otherwise a vanilla catch rolls a fish and either awards it directly or starts a
 * minigame and records it in the map. This class only adds map entries and cancels tasks on quit,
 * and getActiveMinigames exposes the live map. Join loads player data and checks the daily
 * contract reset, and quit saves the data.
 */
package com.miterix.fish.listener;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.manager.ItemFixer;
import com.miterix.fish.minigame.MinigameTask;
import com.miterix.fish.model.CustomFish;
import com.miterix.fish.util.FishRewardHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Turns the rod's catch into a PhoenixFish catch: awarded at once in vanilla mode, through the
 * minigame in custom mode. Also loads player data on join and saves it on quit.
 */
public class FishingListener implements Listener {

    private final PhoenixFish plugin;
    private final ItemFixer itemFixer;
    private final Map<UUID, MinigameTask> activeMinigames = new ConcurrentHashMap<>();

    public FishingListener(PhoenixFish plugin) {
        this.plugin = plugin;
        this.itemFixer = new ItemFixer(plugin);
    }

    public ItemFixer getItemFixer() {
        return itemFixer;
    }

    public Map<UUID, MinigameTask> getActiveMinigames() {
        return activeMinigames;
    }

    @EventHandler(ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        Player player = event.getPlayer();
        // Our fish replaces the vanilla catch.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) event.setCancelled(true);

        // Any player with a running minigame has every fish event routed here, so no second fish
        // can be rolled during it.
        MinigameTask running = activeMinigames.get(player.getUniqueId());
        if (running != null) {
            // Only a reel advances the minigame; casts and bites leave it alone.
            if (event.getState() == PlayerFishEvent.State.REEL_IN
                    || event.getState() == PlayerFishEvent.State.CAUGHT_FISH) running.reel();
            return;
        }
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;

        // Null means no fish is configured or every chance is zero, and in that case the player
        // gets nothing, because the vanilla catch was already cancelled.
        CustomFish fish = plugin.getFishManager().rollFish();
        if (fish == null) return;
        // The mode is checked on every catch, so a toggle takes effect on the next bite.
        if (plugin.getFishingModeManager().isVanillaMode(player)) {
            FishRewardHelper.awardCatch(plugin, player, fish, FishRewardHelper.CatchSource.DIRECT);
        } else {
            MinigameTask task = new MinigameTask(plugin, player, fish);
            activeMinigames.put(player.getUniqueId(), task);
            task.start();
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // CacheManager.load waits on the database future, so the player's data is in the cache
        // before the contract check runs.
        plugin.getCacheManager().load(event.getPlayer().getUniqueId());
        plugin.getContractManager().checkDailyReset(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Cancelled while the player's data is still cached, because unload follows and removes
        // it.
        MinigameTask running = activeMinigames.get(event.getPlayer().getUniqueId());
        if (running != null) running.cancel();
        plugin.getCacheManager().unload(event.getPlayer().getUniqueId());
    }
}

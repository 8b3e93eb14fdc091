package com.miterix.fish.minigame;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.model.CustomFish;
import com.miterix.fish.util.FishRewardHelper;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The custom-mode catch: the player must reel in {@code minigame.reels-needed} times before
 * {@code minigame.time-limit-ticks} run out. Winning awards the fish; running out of time loses
 * it.
 */
public class MinigameTask extends BukkitRunnable {

    private final PhoenixFish plugin;
    private final Player player;
    private final CustomFish fish;
    private final int reelsNeeded;
    private final int timeLimitTicks;
    private int reels;
    private int ticks;

    public MinigameTask(PhoenixFish plugin, Player player, CustomFish fish) {
        this.plugin = plugin;
        this.player = player;
        this.fish = fish;
        this.reelsNeeded = plugin.getConfig().getInt("minigame.reels-needed", 5);
        this.timeLimitTicks = plugin.getConfig().getInt("minigame.time-limit-ticks", 100);
    }

    public void start() {
        runTaskTimer(plugin, 1L, 1L);
        showProgress();
    }

    /** One reel-in by the player; the last one needed wins the fish. */
    public void reel() {
        reels++;
        if (reels < reelsNeeded) {
            showProgress();
            return;
        }
        cancel();
        FishRewardHelper.awardCatch(plugin, player, fish, FishRewardHelper.CatchSource.MINIGAME);
    }

    @Override
    public void run() {
        if (++ticks < timeLimitTicks) return;
        cancel();
        player.sendActionBar(plugin.getMessageManager().getMessage("minigame_lost", false));
    }

    /** Ends the minigame without a word and frees the player for the next catch. */
    @Override
    public synchronized void cancel() {
        super.cancel();
        plugin.getFishingListener().getActiveMinigames().remove(player.getUniqueId(), this);
    }

    private void showProgress() {
        player.sendActionBar(plugin.getMessageManager().getMessage("minigame_progress", false, Map.of(
                "%reels%", String.valueOf(reels),
                "%needed%", String.valueOf(reelsNeeded),
                "%seconds%", String.valueOf((timeLimitTicks - ticks + 19) / 20))));
    }
}

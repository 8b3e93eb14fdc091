/*
 * Runs one fishing tournament at a time, with the scheduled task doubling as the running flag.
 * start clears old scores, sets the countdown and schedules a task that lowers it each second and
 * calls stop at zero. stop cancels the task and broadcasts the top three. addScore counts only
 * positive points while a tournament runs. Scores stay after stop until the next start, so
 * getScore and the leader getters still show the last results.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * A timed fishing tournament: catches score points while it runs, and the top three are
 * announced when it ends.
 */
public class TournamentManager {

    private final PhoenixFish plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final Map<UUID, Integer> scores = new ConcurrentHashMap<>();

    /** Counts down once a second; null while no tournament runs. */
    private BukkitTask timer;
    private volatile long secondsLeft;

    public TournamentManager(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return timer != null;
    }

    /**
     * @return false when a tournament is already running
     */
    public synchronized boolean start(int minutes) {
        if (isActive()) return false;
        scores.clear();
        // Multiplying by 60L works in long, so a large minute count cannot overflow int.
        secondsLeft = minutes * 60L;
        // First run after 20 ticks, then every 20, one second at 20 ticks a second; with minutes =
        // 2 the 120th run takes secondsLeft to 0 and ends the tournament.
        timer = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (--secondsLeft <= 0) stop();
        }, 20L, 20L);
        Bukkit.broadcast(miniMessage.deserialize("<gold><bold>★ Fishing Tournament started!</bold></gold> "
                + "<gray>Catch fish for points for <yellow>" + minutes + "</yellow> minutes."));
        return true;
    }

    /** Ends a running tournament and announces the results. */
    public synchronized void stop() {
        if (!isActive()) return;
        timer.cancel();
        // Clearing the task is what makes isActive false, which stops addScore and lets start run
        // again.
        timer = null;
        secondsLeft = 0;
        Bukkit.broadcast(miniMessage.deserialize("<gold><bold>★ Fishing Tournament ended!</bold></gold>"));
        List<Map.Entry<UUID, Integer>> ranking = new ArrayList<>(scores.entrySet());
        // Highest score first; players with equal scores keep the map's iteration order.
        ranking.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        if (ranking.isEmpty()) {
            Bukkit.broadcast(miniMessage.deserialize("<gray>Nobody caught a fish."));
        }
        for (int i = 0; i < ranking.size() && i < 3; i++) {
            Bukkit.broadcast(miniMessage.deserialize("<yellow>#" + (i + 1) + " <white>"
                    + nameOf(ranking.get(i).getKey()) + " <dark_gray>— <gold>" + ranking.get(i).getValue() + " points"));
        }
    }

    public void addScore(Player player, int points) {
        if (!isActive() || points <= 0) return;
        scores.merge(player.getUniqueId(), points, Integer::sum);
    }

    public int getScore(UUID uuid) {
        return scores.getOrDefault(uuid, 0);
    }

    public String getLeaderName() {
        return leader().map(e -> nameOf(e.getKey())).orElse("");
    }

    public int getLeaderScore() {
        return leader().map(Map.Entry::getValue).orElse(0);
    }

    public long getTimeLeftSeconds() {
        return secondsLeft;
    }

    private Optional<Map.Entry<UUID, Integer>> leader() {
        return scores.entrySet().stream().max(Map.Entry.comparingByValue());
    }

    private String nameOf(UUID uuid) {
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        // Falls back to the UUID text when the server knows no name for that player.
        return name != null ? name : uuid.toString();
    }
}

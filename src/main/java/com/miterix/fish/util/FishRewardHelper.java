package com.miterix.fish.util;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.data.FishingData;
import com.miterix.fish.event.FishCaughtEvent;
import com.miterix.fish.model.CustomFish;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Centralises the "player just caught a fish" reward pipeline so vanilla and
 * minigame paths behave identically.
 *
 * <p>Handles, in order:
 * <ol>
 *   <li>Multi-catch roll.</li>
 *   <li>Weight rolls.</li>
 *   <li>Fishing stats fields.</li>
 *   <li>{@link FishCaughtEvent} dispatch (on the main thread; callers may be async).</li>
 *   <li>Inventory of the catch into the player.</li>
 *   <li>Action-bar message.</li>
 *   <li>Catch effects.</li>
 *   <li>Record checks.</li>
 *   <li>Achievements, contracts, season and tournament scores.</li>
 *   <li>Discovery / XP.</li>
 * </ol>
 *
 * <p>Callers pass a {@link CatchSource} so the action-bar text can differ
 * ("You fished up…" vs. "Minigame win!").</p>
 */
public final class FishRewardHelper {

    private FishRewardHelper() {
        // Blocks instantiation even through reflection; every member is static.
        throw new UnsupportedOperationException("Utility class — no instances");
    }

    /** Where the catch originated — controls the action-bar wording. */
    public enum CatchSource {
        /** Natural {@link org.bukkit.event.player.PlayerFishEvent} caught. */
        DIRECT,
        /** Fishing-minigame win. */
        MINIGAME
    }

    /**
     * Awards a caught fish to the player. The {@link FishCaughtEvent} is always
     * fired on the main thread; when called from another thread, this blocks
     * until the event has been dispatched, and the catch reaches the inventory
     * on the next tick.
     */
    public static void awardCatch(PhoenixFish plugin,
                                  Player player,
                                  CustomFish fish,
                                  CatchSource source) {
        // Missing plugin, player or fish awards nothing and fires no event. A null source falls
        // back to DIRECT wording.
        if (plugin == null || player == null || fish == null) return;
        if (source == null) source = CatchSource.DIRECT;

        // 1. Multi-catch roll.
        int amountToGive = calculateMultiCatchAmount(plugin, player);

        // 2. Weight rolls.
        double weight = rollWeight(fish);
        // Skill: big = bonus weight multiplier
        if (plugin.getSkillManager() != null && plugin.getSkillManager().isSkillEnabled("big")) {
            // Any failure reading skill data leaves the unboosted rolled weight in place.
            try {
                FishingData sd = plugin.getCacheManager().getData(player.getUniqueId());
                if (sd != null && sd.getBigCatch() > 0) {
                    double perLevel = plugin.getConfig().getDouble(
                            "features.skill-big-catch.weight-bonus-per-level", 0.05);
                    // Level 4 at the default 0.05 per level multiplies weight by 1.2, so 2.50
                    // becomes 3.00.
                    weight *= (1.0 + sd.getBigCatch() * perLevel);
                }
            } catch (Throwable ignored) {}
        }
        // Locale.US keeps a dot separator in lore and records, so 3.14159 becomes "3.14" on every
        // server locale.
        String formattedWeight = String.format(Locale.US, "%.2f", weight);

        // 3. Fishing stats (totalCatches stores actual fish count).
        if (plugin.getConfig().getBoolean("features.fishing-stats.enabled", true)) {
            // Stats are written before the event fires, so a catch that a listener cancels has
            // still been counted here.
            try {
                FishingData statsData = plugin.getCacheManager().getData(player.getUniqueId());
                if (statsData != null) {
                    // A double catch adds 2 to the total, while the streak rises by only 1 per
                    // call.
                    statsData.setTotalCatches(statsData.getTotalCatches() + amountToGive);
                    statsData.addRarityCatches(fish.rarity(), amountToGive);
                    statsData.setCurrentStreak(statsData.getCurrentStreak() + 1);
                    if (statsData.getCurrentStreak() > statsData.getBestStreak()) {
                        statsData.setBestStreak(statsData.getCurrentStreak());
                    }
                    // This compares the weight before any mutation multiplier, which is applied
                    // further down.
                    if (weight > statsData.getBiggestWeight()) {
                        statsData.setBiggestWeight(weight);
                        statsData.setBiggestFishName(fish.id());
                    }
                    if (fish.rarity() > statsData.getRarestCatchRarity()) {
                        statsData.setRarestCatchRarity(fish.rarity());
                        statsData.setRarestCatchName(fish.id());
                    }
                }
            } catch (Throwable ignored) {}
        }

        // 3b. Fish mutation roll.
        String mutationType = null;
        // Mutations are off unless enabled; the default chance of 0.01 means about 1 in 100
        // catches.
        if (plugin.getConfig().getBoolean("features.fish-mutations.enabled", false)) {
            double mutChance = plugin.getConfig().getDouble(
                    "features.fish-mutations.chance", 0.01);
            if (ThreadLocalRandom.current().nextDouble() < mutChance) {
                // Pick which mutation type
                ConfigurationSection mutSec =
                        plugin.getConfig().getConfigurationSection(
                                "features.fish-mutations.mutations");
                if (mutSec != null) {
                    // Weights are summed in config key order. With a at 0.3 and b at 0.7, a roll
                    // of 0.5 selects b. If the weights total less than 1, a roll above the total
                    // selects no mutation.
                    double roll = ThreadLocalRandom.current().nextDouble();
                    double cumulative = 0;
                    for (String mutKey : mutSec.getKeys(false)) {
                        double w = mutSec.getDouble(mutKey + ".chance-weight", 0);
                        cumulative += w;
                        if (roll < cumulative) {
                            mutationType = mutKey;
                            break;
                        }
                    }
                }
                if (mutationType != null) {
                    double weightMult = plugin.getConfig().getDouble(
                            "features.fish-mutations.mutations." + mutationType
                                    + ".weight-multiplier", 1.0);
                    weight *= weightMult;
                    // Reformatted so the lore, the event and the record checks all see the mutated
                    // weight.
                    formattedWeight = String.format(Locale.US, "%.2f", weight);
                    try {
                        FishingData mutData = plugin.getCacheManager().getData(player.getUniqueId());
                        if (mutData != null) {
                            mutData.setMutationCount(mutData.getMutationCount() + 1);
                        }
                    } catch (Throwable ignored) {}
                }
            }
        }

        // 4. Custom event. Must fire on the main thread — a plugin listener
        //    mutating player inventory / world state from this event would
        //    otherwise race against the Bukkit main loop. A CompletableFuture
        //    makes listener exceptions and cancellation observable; the
        //    calling thread waits until the event has been dispatched.
        FishCaughtEvent caughtEvent = new FishCaughtEvent(player, fish, weight);
        // Calling join() on the main thread would wait on a task that can only run on that same
        // thread and never finish, so main-thread callers dispatch directly.
        if (Bukkit.isPrimaryThread()) {
            Bukkit.getPluginManager().callEvent(caughtEvent);
        } else {
            CompletableFuture<Void> fired = new CompletableFuture<>();
            Bukkit.getScheduler().runTask(plugin, () -> {
                try {
                    Bukkit.getPluginManager().callEvent(caughtEvent);
                    fired.complete(null);
                } catch (Throwable t) {
                    fired.completeExceptionally(t);
                }
            });
            try {
                // Blocks the async caller until the scheduled task has run. A listener exception
                // is logged, and the catch continues.
                fired.join();
            } catch (Throwable t) {
                plugin.getLogger().warning("FishCaughtEvent dispatch failed on main thread: "
                        + t.getMessage());
            }
        }
        // Checked after a failed dispatch as well, using whatever state listeners left on the
        // event.
        if (caughtEvent.isCancelled()) {
            player.sendActionBar(plugin.getMessageManager().getMessage("catch_cancelled", false));
            return;
        }

        // 5. Build and grant the catch.
        ItemStack fishItem = fish.itemStack();
        if (fishItem == null) {
            plugin.getLogger().warning("Fish itemStack is null for fish: " + fish.id());
            return;
        }
        // Cloned so the amount, lore and data changes below stay off the fish's own stack.
        ItemStack caughtItem = fishItem.clone();
        caughtItem.setAmount(amountToGive);
        applyWeightToItem(plugin, caughtItem, weight, formattedWeight);

        // Stamp mutation visual on the caught item
        if (mutationType != null) {
            try {
                // Copied into a variable that is never reassigned so the lambda can capture it;
                // mutationType is reassigned above.
                String finalMutationType = mutationType;
                String prefix = plugin.getConfig().getString(
                        "features.fish-mutations.mutations." + mutationType + ".lore-prefix",
                        "<gold>✦ MUTATED ✦ ");
                caughtItem.editMeta(meta -> {
                    List<Component> lore = meta.lore();
                    if (lore == null) lore = new ArrayList<>();
                    List<Component> newLore = new ArrayList<>();
                    // The prefix goes ahead of existing lore, which already ends with the weight
                    // line.
                    newLore.add(MiniMessage.miniMessage().deserialize(prefix));
                    newLore.addAll(lore);
                    meta.lore(newLore);
                    meta.getPersistentDataContainer().set(
                            new NamespacedKey(plugin, "fish_mutation"),
                            PersistentDataType.STRING, finalMutationType);
                });
            } catch (Throwable ignored) {}
        }

        // addItem returns whatever did not fit. Those stacks are dropped at the player's feet, and
        // they are lost if there is no location. Inventory and world changes belong to the main
        // thread, so an async caller hands them to the scheduler.
        Runnable grant = () -> {
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(caughtItem);
            if (!overflow.isEmpty()) {
                Location loc = player.getLocation();
                if (loc != null) {
                    for (ItemStack drop : overflow.values()) {
                        player.getWorld().dropItemNaturally(loc, drop);
                    }
                }
            }
        };
        if (Bukkit.isPrimaryThread()) {
            grant.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, grant);
        }

        // 6. Action-bar feedback.
        sendCatchMessage(plugin, player, fish, amountToGive, source);

        // 7. Visuals and sound, routed through plugin.playCatchEffects.
        plugin.playCatchEffects(player, fish);

        // 8. Record checks.
        plugin.getRecordManager().checkRecords(player, fish, weight, formattedWeight);

        // 8b. Achievements.
        if (plugin.getAchievementManager() != null && plugin.getAchievementManager().isEnabled()) {
            // The last argument says whether this catch mutated.
            plugin.getAchievementManager().checkAchievements(player, fish, amountToGive, mutationType != null);
        }

        // 8c. Daily Contracts — progress for this catch (fish id, amount and weight).
        if (plugin.getContractManager() != null && plugin.getContractManager().isEnabled()) {
            // Make sure today's contracts are rolled before we count progress.
            plugin.getContractManager().checkDailyReset(player);
            plugin.getContractManager().checkCatch(player, fish.id(), amountToGive, weight);
        }

        // 8d. Fishing Season — add score toward the seasonal leaderboard.
        if (plugin.getSeasonManager() != null && plugin.getSeasonManager().isEnabled()) {
            // Season and tournament use the same rarity table. A rarity 5 double catch gives 25 ×
            // 2 = 50.
            int seasonPoints = calculateTournamentPoints(fish) * amountToGive;
            plugin.getSeasonManager().addScore(player, seasonPoints);
        }

        // 9. Tournament score.
        if (plugin.getTournamentManager().isActive()) {
            int points = calculateTournamentPoints(fish);
            plugin.getTournamentManager().addScore(player, points * amountToGive);
        }

        // 10. Discovery / XP.
        if (plugin.isDiscoveryEnabled()) {
            FishingData data = plugin.getCacheManager().getData(player.getUniqueId());
            if (data != null && data.discoverFish(fish.id())) {
                SoundUtils.playFromConfig(plugin, player, "sounds.discover",
                        Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            }
        }
        if (plugin.isXpSystemEnabled() && fish.xpReward() > 0) {
            // XP scales with the amount, so a double catch gives twice the fish's reward.
            plugin.getCacheManager().addXpAndCheckLevel(player,
                    fish.xpReward() * amountToGive);
        }
    }

    private static int calculateMultiCatchAmount(PhoenixFish plugin, Player player) {
        // The double-catch roll only applies when the XP system is enabled.
        if (!plugin.isXpSystemEnabled()) return 1;
        FishingData data = plugin.getCacheManager().getData(player.getUniqueId());
        if (data == null || data.getDoubleCatch() == 0) return 1;
        // Each level adds 10%. Level 3 gives a 30% chance of 2 fish, and level 10 or more always
        // gives 2.
        double chance = data.getDoubleCatch() * 0.10;
        return ThreadLocalRandom.current().nextDouble() < chance ? 2 : 1;
    }

    private static double rollWeight(CustomFish fish) {
        // The weight falls in the half-open range from minWeight up to but not including
        // maxWeight.
        return ThreadLocalRandom.current().nextDouble(fish.minWeight(), fish.maxWeight());
    }

    private static int calculateTournamentPoints(CustomFish fish) {
        // Rarities outside 2–5, including 0 and negatives, score 1 point.
        return switch (fish.rarity()) {
            case 5 -> 25;
            case 4 -> 12;
            case 3 -> 5;
            case 2 -> 2;
            default -> 1;
        };
    }

    private static void applyWeightToItem(PhoenixFish plugin,
                                          ItemStack item,
                                          double weight,
                                          String formattedWeight) {
        ItemMeta meta = item.getItemMeta();
        // With no meta, neither the lore line nor the economy weight is written.
        if (meta == null) return;
        List<Component> existing = meta.lore();
        // Copied into a new list so the line can be appended regardless of what meta.lore()
        // returned.
        List<Component> lore = (existing != null && !existing.isEmpty())
                ? new ArrayList<>(existing)
                : new ArrayList<>();
        Map<String, String> weightPh = Map.of("%weight%", formattedWeight);
        Component weightLore = plugin.getMessageManager().getMessage(
                "fish_lore_weight", false, weightPh);
        lore.add(weightLore);
        meta.lore(lore);
        item.setItemMeta(meta);
        // Stores the unrounded weight, while the lore shows only the two-decimal string.
        plugin.getEconomyManager().setWeight(item, weight);
    }

    private static void sendCatchMessage(PhoenixFish plugin,
                                         Player player,
                                         CustomFish fish,
                                         int amountToGive,
                                         CatchSource source) {
        // Minigame wording never names the fish; only the direct path inserts %fish_name%.
        if (source == CatchSource.MINIGAME) {
            if (amountToGive > 1) {
                Map<String, String> ph = Map.of("%amount%", String.valueOf(amountToGive));
                player.sendActionBar(plugin.getMessageManager().getMessage(
                        "minigame_win_multiple", false, ph));
            } else {
                player.sendActionBar(plugin.getMessageManager().getMessage(
                        "minigame_win_single", false));
            }
        } else {
            // Plain text keeps the fish name's formatting out of the placeholder.
            String fishName = PlainTextComponentSerializer.plainText().serialize(fish.name());
            Map<String, String> ph = Map.of(
                    "%amount%", String.valueOf(amountToGive),
                    "%fish_name%", fishName);
            String key = amountToGive > 1 ? "fish_caught_multiple" : "fish_caught_single";
            player.sendActionBar(plugin.getMessageManager().getMessage(key, false, ph));
        }
    }
}

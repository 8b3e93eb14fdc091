/*
 * A mutable per-player record of level, XP, skills, money and catch statistics, saved with
 * toConfig and rebuilt with fromConfig. It uses flat keys for progression and skills. or stats.
 * prefixes for the rest. The defaults in fromConfig match the field initialisers, so a missing key
 * loads the same as for a brand-new player. Skill levels, crafting and earnings have only getters
 * here and are set only when loading, while balance changes only through addBalance. The fields
 * and the HashMap are plain, with no synchronisation.
 */
package com.miterix.fish.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

/**
 * One player's progression, skills, balance and fishing stats. Level starts at 1; the XP needed
 * for the next level is level × 100.
 */
public class FishingData {

    /**
     * Set once at construction. toConfig does not write it, because fromConfig receives it from
     * the caller.
     */
    private final UUID uuid;

    private int currentLevel = 1;
    /**
     * currentXp is the remainder towards the next level, and totalXp is every point ever gained,
     * which is not reduced on level-up.
     */
    private int currentXp;
    private int totalXp;
    private int skillPoints;
    /**
     * There is no getter here, only addBalance, which also accepts negative amounts. The value is
     * kept through save and load.
     */
    private double balance;
    private double totalEarnings;
    private int craftingLevel = 1;
    private int craftingXp;

    // Skill levels
    private int fastCatcher;
    /**
     * Like the other skill fields, it is read from storage in fromConfig and never changed by any
     * method of this class.
     */
    private int masterHunter;
    private int doubleCatch;
    private int luckyBait;
    private int bigCatch;
    private int luckyCast;
    private int stamina;

    // Fishing stats
    private int totalCatches;
    /**
     * Nothing here keeps bestStreak at or above currentStreak, so callers have to update both
     * themselves.
     */
    private int currentStreak;
    private int bestStreak;
    /**
     * Stays 0.0 with a null biggestFishName until a record is set.
     */
    private double biggestWeight;
    private String biggestFishName;
    /**
     * 0 together with a null rarestCatchName means no rare catch has been recorded.
     */
    private int rarestCatchRarity;
    private String rarestCatchName;
    private int mutationCount;
    /** Catches per rarity, counted like totalCatches. */
    private final Map<Integer, Integer> rarityCatches = new HashMap<>();
    /**
     * LinkedHashSet ignores repeats and keeps discovery order, which toConfig writes out as a list
     * in that same order.
     */
    private final Set<String> discoveredFish = new LinkedHashSet<>();

    public FishingData(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }

    public int getCurrentLevel() { return currentLevel; }
    public void setCurrentLevel(int currentLevel) { this.currentLevel = currentLevel; }
    public int getCurrentXp() { return currentXp; }
    public void setCurrentXp(int currentXp) { this.currentXp = currentXp; }
    public int getTotalXp() { return totalXp; }
    public void setTotalXp(int totalXp) { this.totalXp = totalXp; }
    public int getSkillPoints() { return skillPoints; }
    public void setSkillPoints(int skillPoints) { this.skillPoints = skillPoints; }
    public void addBalance(double amount) { this.balance += amount; }
    public double getTotalEarnings() { return totalEarnings; }
    public int getCraftingLevel() { return craftingLevel; }
    public int getCraftingXp() { return craftingXp; }

    public int getFastCatcher() { return fastCatcher; }
    public int getMasterHunter() { return masterHunter; }
    public int getDoubleCatch() { return doubleCatch; }
    public int getLuckyBait() { return luckyBait; }
    public int getBigCatch() { return bigCatch; }
    public int getLuckyCast() { return luckyCast; }
    public int getStamina() { return stamina; }

    public int getTotalCatches() { return totalCatches; }
    public void setTotalCatches(int totalCatches) { this.totalCatches = totalCatches; }
    public int getCurrentStreak() { return currentStreak; }
    public void setCurrentStreak(int currentStreak) { this.currentStreak = currentStreak; }
    public int getBestStreak() { return bestStreak; }
    public void setBestStreak(int bestStreak) { this.bestStreak = bestStreak; }
    public double getBiggestWeight() { return biggestWeight; }
    public void setBiggestWeight(double biggestWeight) { this.biggestWeight = biggestWeight; }
    public String getBiggestFishName() { return biggestFishName; }
    public void setBiggestFishName(String biggestFishName) { this.biggestFishName = biggestFishName; }
    public int getRarestCatchRarity() { return rarestCatchRarity; }
    public void setRarestCatchRarity(int rarestCatchRarity) { this.rarestCatchRarity = rarestCatchRarity; }
    public String getRarestCatchName() { return rarestCatchName; }
    public void setRarestCatchName(String rarestCatchName) { this.rarestCatchName = rarestCatchName; }
    public int getMutationCount() { return mutationCount; }
    public void setMutationCount(int mutationCount) { this.mutationCount = mutationCount; }

    /**
     * A rarity never counted reads as 0 instead of null.
     */
    public int getRarityCatches(int rarity) { return rarityCatches.getOrDefault(rarity, 0); }
    /**
     * merge adds to an existing count or inserts a new one. For example, a count of 3 with 2 added
     * becomes 5.
     */
    public void addRarityCatches(int rarity, int amount) { rarityCatches.merge(rarity, amount, Integer::sum); }

    /**
     * Returns the live set, so any change made through it changes this record.
     */
    public Set<String> getDiscoveredFish() { return discoveredFish; }

    /** @return true when the fish was not discovered before */
    public boolean discoverFish(String fishId) {
        // Set.add returns false for an id that is already present, so a repeat catch does not
        // count as a new discovery.
        return discoveredFish.add(fishId);
    }

    // ── persistence ────────────────────────────────────────────────────

    public void toConfig(ConfigurationSection cfg) {
        // Each set overwrites the value already at that path in the given section.
        cfg.set("currentLevel", currentLevel);
        cfg.set("currentXp", currentXp);
        cfg.set("totalXp", totalXp);
        cfg.set("skillPoints", skillPoints);
        cfg.set("balance", balance);
        cfg.set("totalEarnings", totalEarnings);
        cfg.set("craftingLevel", craftingLevel);
        cfg.set("craftingXp", craftingXp);
        cfg.set("skills.fastCatcher", fastCatcher);
        cfg.set("skills.masterHunter", masterHunter);
        cfg.set("skills.doubleCatch", doubleCatch);
        cfg.set("skills.luckyBait", luckyBait);
        cfg.set("skills.bigCatch", bigCatch);
        cfg.set("skills.luckyCast", luckyCast);
        cfg.set("skills.stamina", stamina);
        cfg.set("stats.totalCatches", totalCatches);
        cfg.set("stats.currentStreak", currentStreak);
        cfg.set("stats.bestStreak", bestStreak);
        cfg.set("stats.biggestWeight", biggestWeight);
        cfg.set("stats.biggestFishName", biggestFishName);
        cfg.set("stats.rarestCatchRarity", rarestCatchRarity);
        cfg.set("stats.rarestCatchName", rarestCatchName);
        cfg.set("stats.mutationCount", mutationCount);
        // Each rarity becomes its own numeric path segment. For example, rarity 3 with count 7 is
        // written as stats.rarityCatches.3 = 7, and fromConfig parses the key back into an int.
        rarityCatches.forEach((rarity, count) -> cfg.set("stats.rarityCatches." + rarity, count));
        // Copied into a list because the config stores collections as lists.
        cfg.set("discoveredFish", new ArrayList<>(discoveredFish));
    }

    public static FishingData fromConfig(UUID uuid, ConfigurationSection c) {
        FishingData d = new FishingData(uuid);
        // Level defaults to 1, like craftingLevel below, so the next-level threshold of level ×
        // 100 never starts at 0.
        d.currentLevel = c.getInt("currentLevel", 1);
        d.currentXp = c.getInt("currentXp", 0);
        d.totalXp = c.getInt("totalXp", 0);
        d.skillPoints = c.getInt("skillPoints", 0);
        d.balance = c.getDouble("balance", 0.0);
        d.totalEarnings = c.getDouble("totalEarnings", 0.0);
        d.craftingLevel = c.getInt("craftingLevel", 1);
        d.craftingXp = c.getInt("craftingXp", 0);
        d.fastCatcher = c.getInt("skills.fastCatcher", 0);
        d.masterHunter = c.getInt("skills.masterHunter", 0);
        d.doubleCatch = c.getInt("skills.doubleCatch", 0);
        d.luckyBait = c.getInt("skills.luckyBait", 0);
        d.bigCatch = c.getInt("skills.bigCatch", 0);
        d.luckyCast = c.getInt("skills.luckyCast", 0);
        d.stamina = c.getInt("skills.stamina", 0);
        d.totalCatches = c.getInt("stats.totalCatches", 0);
        d.currentStreak = c.getInt("stats.currentStreak", 0);
        d.bestStreak = c.getInt("stats.bestStreak", 0);
        d.biggestWeight = c.getDouble("stats.biggestWeight", 0.0);
        // A null default keeps the "no record yet" meaning of the field.
        d.biggestFishName = c.getString("stats.biggestFishName", null);
        d.rarestCatchRarity = c.getInt("stats.rarestCatchRarity", 0);
        d.rarestCatchName = c.getString("stats.rarestCatchName", null);
        d.mutationCount = c.getInt("stats.mutationCount", 0);
        ConfigurationSection rarities = c.getConfigurationSection("stats.rarityCatches");
        if (rarities != null) {
            for (String rarity : rarities.getKeys(false)) {
                // A key that is not numeric makes Integer.parseInt throw NumberFormatException,
                // which fails the whole load.
                d.rarityCatches.put(Integer.parseInt(rarity), rarities.getInt(rarity, 0));
            }
        }
        // getStringList returns an empty list when the key is absent, and any duplicate ids
        // collapse in the set.
        d.discoveredFish.addAll(c.getStringList("discoveredFish"));
        return d;
    }
}

/*
 * Serves PlaceholderAPI values under the phoenixfish identifier. onRequest lowercases the
 * parameter and routes it by prefix: tournament_ keys go to the tournament manager, pb_ and sr_ go
 * to record lookups, mode goes to the fishing-mode check, and everything else goes to the player's
 * cached progression data. When XP is disabled or no data is cached, known progression keys answer
 * "0" and unknown keys an empty string. Numbers are formatted with Locale.US so decimals always
 * use a dot.
 */
package com.miterix.fish.placeholder;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.data.FishingData;
import com.miterix.fish.manager.TournamentManager;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PhoenixFishPlaceholder extends PlaceholderExpansion {

    private final PhoenixFish plugin;

    public PhoenixFishPlaceholder(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "phoenixfish";
    }

    @Override
    public @NotNull String getAuthor() {
        // Returns the first author listed in the plugin description, or a fixed fallback name when
        // none is listed.
        return plugin.getDescription().getAuthors().isEmpty() ? "ExampleAuthor" : plugin.getDescription().getAuthors().get(0);
    }

    @Override
    public @NotNull String getVersion() {
        String v = plugin.getDescription().getVersion();
        // Null, empty, and any version still containing ${ are all reported as unknown.
        if (v == null || v.isEmpty() || v.contains("${")) return "unknown";
        return v;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer p, @NotNull String params) {
        // A null player yields an empty string.
        if (p == null) return "";

        String lower = params.toLowerCase();

        if (lower.startsWith("tournament_")) {
            return handleTournamentPlaceholder(p, lower);
        }

        // Matching uses the lowercased text, but pb_ and sr_ take the fish id from the original
        // params, so pb_Salmon looks up "Salmon" with its case kept.
        if (lower.startsWith("pb_")) {
            String fishId = params.substring(3);
            double pb = plugin.getRecordManager().getPersonalRecord(p.getUniqueId(), fishId);
            // Two decimals with a dot, so 12.5 becomes 12.50.
            return String.format(Locale.US, "%.2f", pb);
        }
        if (lower.startsWith("sr_")) {
            String fishId = params.substring(3);
            double sr = plugin.getRecordManager().getServerRecord(fishId);
            return String.format(Locale.US, "%.2f", sr);
        }
        if (lower.equals("mode")) {
            Player online = p.getPlayer();
            if (online != null) {
                return plugin.getFishingModeManager().isVanillaMode(online) ? "vanilla" : "custom";
            }
            // Offline players always report custom, because the mode can only be checked on an
            // online Player.
            return "custom";
        }

        // Progression keys need the XP system on, a cache and a cached entry; when data is found
        // its switch decides, so an unknown key returns empty there as well.
        if (plugin.isXpSystemEnabled() && plugin.getCacheManager() != null) {
            FishingData data = plugin.getCacheManager().getData(p.getUniqueId());
            if (data != null) {
                return handleProgressionPlaceholder(data, lower);
            }
        }

        // Known progression keys fall back to "0" when no data is available
        switch (lower) {
            case "level", "xp", "xp_required", "xp_progress_percent", "total_xp", "skillpoints", "crafting_level", "crafting_xp" -> { return "0"; }
            case "skill_fast", "skill_hunter", "skill_double", "skill_bait", "skill_big", "skill_lucky", "skill_stamina" -> { return "0"; }
            case "discovered_count", "total_fish_count", "discovered_percent" -> { return "0"; }
            case "total_catches", "biggest_fish", "biggest_weight", "rarest_fish", "current_streak", "best_streak" -> { return "0"; }
            case "mutation_count" -> { return "0"; }
            case "total_earnings" -> { return "0"; }
        }

        // Anything else, such as a misspelled key, returns an empty string.
        return "";
    }

    private String handleProgressionPlaceholder(FishingData data, String lower) {
        switch (lower) {
            case "level":
                return String.valueOf(data.getCurrentLevel());
            case "xp":
                return String.valueOf(data.getCurrentXp());
            case "xp_required":
                // The level-up cost is shown as level times 100, so level 3 shows 300.
                return String.valueOf(data.getCurrentLevel() * 100);
            case "xp_progress_percent": {
                int required = data.getCurrentLevel() * 100;
                // Guards against division by zero at level 0 or below.
                if (required <= 0) return "0";
                double progress = ((double) data.getCurrentXp() * 100) / required;
                // Capped at 100: at level 3, 450 xp gives 150 and shows 100.0, while 150 xp shows
                // 50.0.
                if (progress > 100) progress = 100;
                return String.format(Locale.US, "%.1f", progress);
            }
            case "total_xp":
                return String.valueOf(data.getTotalXp());
            case "skillpoints":
                return String.valueOf(data.getSkillPoints());
            case "crafting_level":
                return String.valueOf(data.getCraftingLevel());
            case "crafting_xp":
                return String.valueOf(data.getCraftingXp());
            case "skill_fast":
                return String.valueOf(data.getFastCatcher());
            case "skill_hunter":
                return String.valueOf(data.getMasterHunter());
            case "skill_double":
                return String.valueOf(data.getDoubleCatch());
            case "skill_bait":
                return String.valueOf(data.getLuckyBait());
            case "discovered_count":
                return String.valueOf(data.getDiscoveredFish().size());
            case "total_fish_count":
                return String.valueOf(plugin.getFishManager().getAllFish().size());
            case "discovered_percent": {
                int total = plugin.getFishManager().getAllFish().size();
                int discovered = data.getDiscoveredFish().size();
                if (total == 0) return "0";
                // 12 discovered out of 40 fish gives 30.0; with no fish defined the guard above
                // returns 0 instead of dividing by zero.
                return String.format(Locale.US, "%.1f", (discovered * 100.0) / total);
            }
            case "total_catches":
                return String.valueOf(data.getTotalCatches());
            case "biggest_fish":
                // A missing name renders as a dash instead of null.
                return data.getBiggestFishName() != null ? data.getBiggestFishName() : "—";
            case "biggest_weight":
                return String.format(Locale.US, "%.1f", data.getBiggestWeight());
            case "rarest_fish":
                return data.getRarestCatchName() != null ? data.getRarestCatchName() : "—";
            case "current_streak":
                return String.valueOf(data.getCurrentStreak());
            case "best_streak":
                return String.valueOf(data.getBestStreak());
            case "skill_big":
                return String.valueOf(data.getBigCatch());
            case "skill_lucky":
                return String.valueOf(data.getLuckyCast());
            case "skill_stamina":
                return String.valueOf(data.getStamina());
            case "mutation_count":
                return String.valueOf(data.getMutationCount());
            case "total_earnings":
                return String.format(Locale.US, "%.2f", data.getTotalEarnings());
            default:
                return "";
        }
    }

    private String handleTournamentPlaceholder(OfflinePlayer p, String lower) {
        TournamentManager tm = plugin.getTournamentManager();
        // Strips the prefix, so tournament_leader_score selects leader_score.
        String sub = lower.substring("tournament_".length());
        return switch (sub) {
            case "active" -> String.valueOf(tm.isActive());
            // While no tournament runs, numeric keys give 0 and leader gives an empty string;
            // active gives true or false either way.
            case "score" -> tm.isActive() ? String.valueOf(tm.getScore(p.getUniqueId())) : "0";
            case "leader" -> tm.isActive() ? tm.getLeaderName() : "";
            case "leader_score" -> tm.isActive() ? String.valueOf(tm.getLeaderScore()) : "0";
            case "time_left" -> tm.isActive() ? String.valueOf(tm.getTimeLeftSeconds()) : "0";
            default -> "";
        };
    }
}

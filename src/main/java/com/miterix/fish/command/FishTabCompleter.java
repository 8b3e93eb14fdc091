/*
 * Supplies tab-completion suggestions for the plugin's main command, choosing candidates by
 * argument position, first word and sender permissions. onTabComplete dispatches on the argument
 * count: the first word comes from getAvailableSubcommands, the second from the settings list or a
 * per-subcommand switch, and later words from the third-argument or settings handlers. Suggestions
 * are built from live state on every call: plugin config, online players, fish, rod and bait
 * registries, and skill ids. Most lists pass through filterByPrefix for case-insensitive prefix
 * matching, while skill-type ids are matched by substring instead.
 */
package com.miterix.fish.command;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.manager.ItemFixer;
import com.miterix.fish.manager.SkillManager;
import com.miterix.fish.model.CustomFish;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class FishTabCompleter implements TabCompleter {

    /**
     * Source of config, server and managers; the fish, listener and bait managers are null-checked
     * before use.
     */
    private final PhoenixFish plugin;

    public FishTabCompleter(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The last element of args is the word being typed, empty right after a space, so "/fish
        // sell ha" arrives as ["sell", "ha"].
        if (args.length == 1) {
            return filterByPrefix(getAvailableSubcommands(sender), args[0]);
        }

        if (args.length == 2) {
            // Settings has its own permission-gated list instead of going through the generic
            // second-word switch.
            if ("settings".equalsIgnoreCase(args[0])) {
                return filterByPrefix(getSettingsSubcommands(sender), args[1]);
            }
            return filterByPrefix(getSecondArgSuggestions(sender, args[0]), args[1]);
        }

        // From the third word on, only settings keeps completing; every other subcommand completes
        // exactly the third word and nothing beyond.
        if (args.length >= 3) {
            if ("settings".equalsIgnoreCase(args[0])) {
                return getSettingsArgSuggestions(sender, args);
            }
            if (args.length == 3) {
                return getThirdArgSuggestions(sender, args);
            }
        }
        // An empty list, rather than null, makes Bukkit offer no suggestions at all.
        return Collections.emptyList();
    }

    private List<String> getSettingsSubcommands(CommandSender sender) {
        // Either the settings node or the admin node unlocks these completions; any other sender
        // gets nothing.
        if (!sender.hasPermission("phoenixfish.settings") && !sender.hasPermission("phoenixfish.admin")) {
            return Collections.emptyList();
        }
        // Copied into an ArrayList because List.of is immutable and sorting needs a mutable list;
        // the result is features, language, list.
        List<String> subs = new ArrayList<>(List.of("language", "features", "list"));
        Collections.sort(subs);
        return subs;
    }

    private List<String> getSettingsArgSuggestions(CommandSender sender, String[] args) {
        if (!sender.hasPermission("phoenixfish.settings") && !sender.hasPermission("phoenixfish.admin")) {
            return Collections.emptyList();
        }
        // args[1] picks the settings branch and prefix is the word being typed, e.g. "t" for
        // "settings features fishing t".
        String sub = args[1].toLowerCase();
        String prefix = args.length > 2 ? args[args.length - 1] : "";

        switch (sub) {
            case "language":
                // Language takes a single value, so only the third word is completed.
                if (args.length == 3) {
                    return filterByPrefix(plugin.getContentLanguageManager().listAvailableLanguages(), prefix);
                }
                return Collections.emptyList();
            case "features":
            // "feature" is accepted as an alias and shares the same handler.
            case "feature":
                return getFeaturesArgSuggestions(args, prefix);
            case "list":
            default:
                return Collections.emptyList();
        }
    }

    private List<String> getFeaturesArgSuggestions(String[] args, String prefix) {
        if (args.length == 3) {
            String typed = args[2].toLowerCase();
            // typed is already lowercased; once it starts with "skills.types.", the remainder is
            // matched anywhere inside each skill config id, so "skills.types.luck" matches any id
            // containing "luck".
            if (typed.startsWith("skills.types.")) {
                String skillQuery = typed.substring("skills.types.".length());
                List<String> skillConfigIds = SkillManager.getAllSkillConfigIds();
                List<String> matches = new ArrayList<>();
                for (String id : skillConfigIds) {
                    if (id.toLowerCase().contains(skillQuery.toLowerCase())) {
                        matches.add("skills.types." + id);
                    }
                }
                Collections.sort(matches);
                return matches;
            } else {
                // "skills" is offered even when the config section lacks it, then the list is
                // prefix-filtered like the other options.
                List<String> options = new ArrayList<>(getFeatureNames());
                if (!options.contains("skills")) options.add("skills");
                Collections.sort(options);
                return filterByPrefix(options, typed);
            }
        } else if (args.length == 4) {
            // The fourth word is the on/off value for the chosen feature.
            return filterByPrefix(List.of("true", "false"), prefix);
        }
        return Collections.emptyList();
    }

    private List<String> getFeatureNames() {
        List<String> result = new ArrayList<>();
        // Only direct child sections that contain an "enabled" key count as features;
        // "daily-contracts" is appended regardless of the config.
        ConfigurationSection featuresSec = plugin.getConfig().getConfigurationSection("features");
        if (featuresSec != null) {
            for (String key : featuresSec.getKeys(false)) {
                ConfigurationSection child = featuresSec.getConfigurationSection(key);
                if (child != null && child.contains("enabled")) {
                    result.add(key);
                }
            }
        }
        result.add("daily-contracts");
        Collections.sort(result);
        return result;
    }

    // === SUBCOMMANDS ===
    private List<String> getAvailableSubcommands(CommandSender sender) {
        // Public Subcommands
        List<String> subs = new ArrayList<>(List.of(
            "catalog", "fix", "sell", "skills", "toggle"
        ));

        // Admin Checks
        boolean isAdmin = sender.hasPermission("phoenixfish.admin");
        // Tournament has a separate node, so tournament admins see it without full admin rights.
        boolean isTournamentAdmin = sender.hasPermission("phoenixfish.tournament.admin");

        // Tournament has its own permission node
        if (isTournamentAdmin || isAdmin) {
            subs.add("tournament");
        }

        // Standard Admin Commands
        if (isAdmin) {
            subs.add("addcraft");
            subs.add("addlevel");
            subs.add("fixall");
            subs.add("givebait");
            subs.add("giverod");
            subs.add("reload");
            subs.add("debug");
        }
        // Settings takes either the settings or the admin node, as its completers do.
        if (isAdmin || sender.hasPermission("phoenixfish.settings")) {
            subs.add("settings");
        }
        // These four are listed for every sender, although respec's second-word completion is
        // admin-only.
        subs.add("respec");
        subs.add("achievements");
        subs.add("contracts");
        subs.add("season");

        // Sorting after all additions keeps the order alphabetical whatever permissions added
        // entries.
        Collections.sort(subs);
        return subs;
    }

    private List<String> getSecondArgSuggestions(CommandSender sender, String sub) {
        boolean isPlayer = sender instanceof Player;

        // The subcommand is lowercased so "SELL" completes like "sell"; the caller prefix-filters
        // whatever list is returned.
        switch (sub.toLowerCase()) {
            case "catalog":
                return List.of("search");
            
            // These subcommands take no completed second argument.
            case "fix", "fixall", "skills", "reload", "achievements", "contracts", "season":
                return Collections.emptyList();
            
            case "sell":
                return List.of("all", "hand", "menu");

            case "toggle":
                // The console gets nothing here because the options depend on the sender being a
                // player.
                if (!isPlayer) return Collections.emptyList();

                Player player = (Player) sender;

                List<String> toggleSubs = new ArrayList<>();
                toggleSubs.add("status");

                // Admins may also reset or name any online player as the target.
                if (player.hasPermission("phoenixfish.admin")) {
                    toggleSubs.add("reset");
                    for (Player p : plugin.getServer().getOnlinePlayers()) {
                        toggleSubs.add(p.getName());
                    }
                }

                Collections.sort(toggleSubs);
                return toggleSubs;

            case "giverod":
                return getRodIds();

            case "givebait":
                return getBaitIds();

            case "addcraft", "addlevel":
                // Only suggested amounts; nothing here limits what may be typed.
                return List.of("1", "5", "10", "50");

            case "respec":
                if (!sender.hasPermission("phoenixfish.admin")) return Collections.emptyList();
                // Names are sorted here, unlike the toggle list, which is sorted together with
                // status and reset.
                List<String> names = getOnlinePlayerNames();
                Collections.sort(names);
                return names;

            case "debug":
                if (sender.hasPermission("phoenixfish.admin")) return List.of("player", "rod", "self");
                return Collections.emptyList();

            case "tournament":
                // Allow both admins and tournament admins to see the subcommands
                if (sender.hasPermission("phoenixfish.tournament.admin") || sender.hasPermission("phoenixfish.admin")) {
                    return List.of("addreward", "start", "stop");
                }
                return Collections.emptyList();

            default:
                return Collections.emptyList();
        }
    }

    private List<String> getThirdArgSuggestions(CommandSender sender, String[] args) {
        // Reached only with exactly three args, so prefix is always the third word as typed.
        String sub = args[0].toLowerCase();
        String arg2 = args[1].toLowerCase();
        String prefix = args.length > 2 ? args[2] : "";

        switch (sub) {
            case "toggle":
                if (!(sender instanceof Player player)) return Collections.emptyList();
                // Player names follow only status or reset and only for admins, e.g. "toggle
                // status st" suggests names starting with "st".
                if ((arg2.equals("status") || arg2.equals("reset")) && player.hasPermission("phoenixfish.admin")) {
                    return filterByPrefix(getOnlinePlayerNames(), prefix);
                }
                break;
            
            case "debug":
                if (arg2.equals("player") && sender.hasPermission("phoenixfish.admin")) {
                    return filterByPrefix(getOnlinePlayerNames(), prefix);
                }
                break;

            case "catalog":
                if (arg2.equals("search")) {
                    return filterByPrefix(getFishSearchTerms(), prefix);
                }
                break;

            case "tournament":
                // This inner switch has no default, so any other second word breaks out and yields
                // an empty list.
                switch (arg2) {
                    case "start":
                        return filterByPrefix(List.of("5", "10", "15", "30", "60"), prefix);
                    case "addreward":
                        return filterByPrefix(List.of("1", "2", "3"), prefix);
                }
                break;
        }

        return Collections.emptyList();
    }

    // === FISH SEARCH TERMS ===
    private List<String> getFishSearchTerms() {
        // Without a fish manager the search offers nothing.
        if (plugin.getFishManager() == null) return Collections.emptyList();

        List<String> terms = new ArrayList<>();
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();

        // Each fish contributes both its id and its display name flattened to plain text, so a
        // search can complete either form.
        for (CustomFish fish : plugin.getFishManager().getAllFish()) {
            terms.add(fish.id());
            terms.add(plain.serialize(fish.name()));
        }

        return terms;
    }

    // === ROD IDS ===
    private List<String> getRodIds() {
        if (plugin.getFishingListener() == null) return Collections.emptyList();

        ItemFixer fixer = plugin.getFishingListener().getItemFixer();
        if (fixer == null) return Collections.emptyList();

        // Rod ids are the keys of the fixer's rod config map, copied into a new list in that map's
        // iteration order.
        return new ArrayList<>(fixer.getRodConfigs().keySet());
    }

    // === BAIT IDS (dynamic via BaitManager) ===
    private List<String> getBaitIds() {
        if (plugin.getBaitManager() == null) return Collections.emptyList();

        // Bait ids likewise come from the bait map's keys, copied so the caller can sort or filter
        // without touching the map.
        return new ArrayList<>(plugin.getBaitManager().getBaits().keySet());
    }

    // === ONLINE PLAYER NAMES (dynamic) ===
    private List<String> getOnlinePlayerNames() {
        return plugin.getServer().getOnlinePlayers().stream()
                .map(Player::getName)
                .collect(Collectors.toList());
    }

    // === HELPER: Filter by prefix ===
    private List<String> filterByPrefix(List<String> options, String prefix) {
        // With nothing typed every option is kept, e.g. "" against ["all", "hand", "menu"] returns
        // all three.
        if (prefix == null || prefix.isEmpty()) return new ArrayList<>(options); // Return COPY
        String lower = prefix.toLowerCase();
        // Matching ignores case and drops null entries, so "Ha" against ["all", "hand", "menu"]
        // yields ["hand"].
        return options.stream()
                .filter(s -> s != null && s.toLowerCase().startsWith(lower))
                .collect(Collectors.toList());
    }
}

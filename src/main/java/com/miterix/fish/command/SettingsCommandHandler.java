package com.miterix.fish.command;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.manager.SkillManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Handler for {@code /pf settings} subcommands.
 *
 * <p>Provides three capabilities:</p>
 * <ol>
 *   <li><b>{@code /pf settings language <lang>}</b> — switches the active
 *       language by updating {@code config.yml} and triggering a reload.</li>
 *   <li><b>{@code /pf settings features <feature> <true|false>}</b> — toggles
 *       a feature flag in {@code config.yml features.*} and triggers a
 *       reload so the change takes effect immediately.</li>
 *   <li><b>{@code /pf settings list}</b> — displays the current language,
 *       all {@code features.*} flags and the skill sub-toggles.</li>
 * </ol>
 */
public class SettingsCommandHandler {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final PhoenixFish plugin;

    public SettingsCommandHandler(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    /**
     * Dispatches {@code /pf settings ...}.
     *
     * @param sender the command sender
     * @param args   full command arguments with the first element ({@code settings})
     */
    public void handle(CommandSender sender, String[] args) {
        // Holding either permission is enough; the admin node alone grants access without the
        // settings node.
        if (!sender.hasPermission("phoenixfish.settings")
                && !sender.hasPermission("phoenixfish.admin")) {
            sender.sendMessage(plugin.getMessageManager().getMessage("no_permission", true));
            return;
        }

        // args[0] is always "settings", so a subcommand needs at least two elements.
        if (args.length < 2) {
            sendUsage(sender);
            return;
        }

        String sub = args[1].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "language" -> handleLanguage(sender, args);
            // "feature" is accepted as a synonym so both spellings reach the same handler.
            case "features", "feature" -> handleFeatures(sender, args);
            case "list" -> handleList(sender);
            default -> sendUsage(sender);
        }
    }

    // ==================== language ====================

    private void handleLanguage(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(MM.deserialize("<red>Usage: <yellow>/pf settings language <lang_code>"));
            sender.sendMessage(MM.deserialize("<gray>Available: <white>"
                    + String.join(", ", plugin.getContentLanguageManager().listAvailableLanguages())));
            return;
        }

        // The code is trimmed and lowercased before the lookup, and contains() is case-sensitive,
        // so only lowercase entries in the available list can ever match.
        String requested = args[2].trim().toLowerCase(Locale.ROOT);
        List<String> available = plugin.getContentLanguageManager().listAvailableLanguages();
        if (!available.contains(requested)) {
            sender.sendMessage(MM.deserialize("<red>Unknown language code: <yellow>" + requested));
            sender.sendMessage(MM.deserialize("<gray>Available: <white>" + String.join(", ", available)));
            return;
        }

        String current = plugin.getContentLanguageManager().getLanguage();
        // Requesting the current language returns early, so no config write or reload takes place.
        if (current.equals(requested)) {
            sender.sendMessage(MM.deserialize(
                    "<yellow>Language is already set to <white>" + current + "<yellow>. No change needed."));
            return;
        }

        // This notice goes out before the reload and the success line after it; if
        // setConfigValueAndReload throws, the sender sees only this notice.
        sender.sendMessage(MM.deserialize(
                "<gray>Switching language: <yellow>" + current + " <gray>→ <green>" + requested + "<gray>. Reloading..."));

        // Update the config value and reload.
        plugin.setConfigValueAndReload("language", requested);

        sender.sendMessage(MM.deserialize(
                "<green>✔ Language switched to <white>" + requested
                        + "</white>. All messages, fish, baits, rods, contracts, achievements, and skills are now using the new language."));
    }

    // ==================== features ====================

    private void handleFeatures(CommandSender sender, String[] args) {
        // With no feature name or value given, the handler lists the top-level flags and their
        // values instead of changing anything.
        if (args.length < 4) {
            sender.sendMessage(MM.deserialize(
                    "<red>Usage: <yellow>/pf settings features <feature_name> <true|false>"));
            sender.sendMessage(MM.deserialize(
                    "<gray>Available features (use /pf settings list for full details):"));
            List<String> features = listFeatureNames();
            for (String f : features) {
                boolean enabled = plugin.getConfig().getBoolean("features." + f + ".enabled", false);
                sender.sendMessage(MM.deserialize(
                        " <dark_gray>• <white>" + f + " <dark_gray>= <yellow>" + enabled));
            }
            return;
        }

        String featureName = args[2].trim().toLowerCase(Locale.ROOT);
        String boolStr = args[3].trim().toLowerCase(Locale.ROOT);

        // Any unrecognised word is rejected before path resolution runs.
        boolean newValue;
        if ("true".equals(boolStr) || "on".equals(boolStr) || "1".equals(boolStr) || "yes".equals(boolStr)) {
            newValue = true;
        } else if ("false".equals(boolStr) || "off".equals(boolStr) || "0".equals(boolStr) || "no".equals(boolStr)) {
            newValue = false;
        } else {
            sender.sendMessage(MM.deserialize(
                    "<red>Invalid boolean value: <yellow>" + args[3] + "<red>. Use <yellow>true<red> or <yellow>false<red>."));
            return;
        }

        // Resolve the full config path: skill master toggle, skill sub-toggles,
        // aliases, then direct config keys.
        String configPath = resolveFeaturePath(featureName);
        if (configPath == null) {
            sender.sendMessage(MM.deserialize(
                    "<red>Unknown feature: <yellow>" + featureName));
            sender.sendMessage(MM.deserialize(
                    "<gray>Run <yellow>/pf settings list<gray> to see available features."));
            return;
        }

        // A missing key reads as false, so turning off an absent flag reports "already false" and
        // writes nothing; the skills master toggle reads as on when missing, as the list and
        // SkillManager read it.
        boolean currentValue = plugin.getConfig().getBoolean(configPath,
                "features.skills.enabled".equals(configPath));
        if (currentValue == newValue) {
            sender.sendMessage(MM.deserialize(
                    "<yellow>Feature <white>" + featureName + " <yellow>is already <white>"
                            + newValue + "<yellow>. No change needed."));
            return;
        }

        sender.sendMessage(MM.deserialize(
                "<gray>Toggling feature <yellow>" + featureName + " <gray>: <yellow>"
                        + currentValue + " <gray>→ <green>" + newValue + "<gray>. Reloading manager..."));

        plugin.setConfigValueAndReload(configPath, newValue);

        sender.sendMessage(MM.deserialize(
                "<green>✔ Feature <white>" + featureName + "</white> is now <white>"
                        + newValue + "</white>. Manager reinitialized."));
    }

    // ==================== list ====================

    private void handleList(CommandSender sender) {
        sender.sendMessage(MM.deserialize("<gold><bold>=== PhoenixFish Settings ===</bold></gold>"));

        // Language
        String lang = plugin.getContentLanguageManager().getLanguage();
        sender.sendMessage(MM.deserialize("<gray>Language: <yellow>" + lang));
        sender.sendMessage(MM.deserialize("<gray>Available: <white>"
                + String.join(", ", plugin.getContentLanguageManager().listAvailableLanguages())));

        // Feature flags
        sender.sendMessage(MM.deserialize("<gold><bold>Features:</bold></gold>"));
        List<Map.Entry<String, Boolean>> features = listFeaturesWithValues();
        for (Map.Entry<String, Boolean> entry : features) {
            String name = entry.getKey();
            boolean enabled = entry.getValue();
            String color = enabled ? "<green>" : "<red>";
            String status = enabled ? "ON" : "OFF";
            sender.sendMessage(MM.deserialize(
                    " <dark_gray>• <white>" + name + " <dark_gray>= " + color + status));
        }

        // Skill sub-toggles
        sender.sendMessage(MM.deserialize("<gold><bold>Skill Sub-Toggles:</bold></gold>"));
        // The master toggle counts as on when missing, while top-level flags and sub-toggles count
        // as off when missing.
        boolean masterEnabled = plugin.getConfig().getBoolean("features.skills.enabled", true);
        String masterColor = masterEnabled ? "<green>" : "<red>";
        sender.sendMessage(MM.deserialize(
                " <dark_gray>• <white>skills (master) <dark_gray>= "
                        + masterColor + (masterEnabled ? "ON" : "OFF")));
        // Sub-toggles are hidden entirely while the master toggle is off.
        if (masterEnabled) {
            for (String skillConfigId : SkillManager.getAllSkillConfigIds()) {
                boolean enabled = plugin.getConfig().getBoolean("features.skills.types." + skillConfigId, false);
                String color = enabled ? "<green>" : "<red>";
                sender.sendMessage(MM.deserialize(
                        "   <dark_gray>• <gray>skills.types.<white>" + skillConfigId
                                + " <dark_gray>= " + color + (enabled ? "ON" : "OFF")));
            }
        }
    }

    // ==================== usage ====================

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(MM.deserialize("<gold><bold>PhoenixFish Settings</bold></gold>"));
        sender.sendMessage(MM.deserialize("<gray>Usage:"));
        sender.sendMessage(MM.deserialize("<yellow>  /pf settings language <lang_code>"));
        sender.sendMessage(MM.deserialize("<gray>    Switch the active language. Reloads all assets instantly."));
        sender.sendMessage(MM.deserialize("<yellow>  /pf settings features <feature_name> <true|false>"));
        sender.sendMessage(MM.deserialize("<gray>    Toggle a feature flag under features.* in config.yml."));
        sender.sendMessage(MM.deserialize("<yellow>  /pf settings features skills <true|false>"));
        sender.sendMessage(MM.deserialize("<gray>    Master toggle for the entire skill system."));
        sender.sendMessage(MM.deserialize("<yellow>  /pf settings features skills.types.<skill_id> <true|false>"));
        sender.sendMessage(MM.deserialize(
                "<gray>    Sub-toggle for a specific skill (fast, hunter, double, bait, big-catch, lucky-cast, stamina)."));
        sender.sendMessage(MM.deserialize("<yellow>  /pf settings list"));
        sender.sendMessage(MM.deserialize(
                "<gray>    Show current language + all feature flags + skill sub-toggles."));
    }

    // ==================== feature helpers ====================

    /**
     * Lists all top-level feature keys under {@code features.*} whose section
     * contains an {@code enabled} key. Skill sub-toggles are nested deeper
     * ({@code features.skills.types.*}) and are not returned here.
     *
     * @return list of feature names like {@code "contracts"}, {@code "achievements"}, etc.
     */
    private List<String> listFeatureNames() {
        List<String> result = new ArrayList<>();
        ConfigurationSection featuresSec = plugin.getConfig().getConfigurationSection("features");
        if (featuresSec == null) {
            return result;
        }
        // Only direct children of features are checked; deeper keys such as skills.types.* never
        // appear here.
        for (String key : featuresSec.getKeys(false)) {
            ConfigurationSection child = featuresSec.getConfigurationSection(key);
            // A child that is a plain value rather than a section gives null and is skipped, as is
            // a section without an enabled key.
            if (child != null && child.contains("enabled")) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * Returns the top-level feature flags with their current {@code enabled} values.
     *
     * @return list of {@code Map.Entry<nameLabel, boolValue>}
     */
    private List<Map.Entry<String, Boolean>> listFeaturesWithValues() {
        List<Map.Entry<String, Boolean>> result = new ArrayList<>();

        // Top-level feature categories (have a direct `.enabled` boolean)
        for (String name : listFeatureNames()) {
            // The enabled key is known to exist here; false applies only when it is not a boolean.
            boolean enabled = plugin.getConfig().getBoolean("features." + name + ".enabled", false);
            result.add(new AbstractMap.SimpleEntry<>(name, enabled));
        }

        return result;
    }

    /**
     * Resolves a user-provided feature name into a full config path.
     * Handles direct feature categories, skill sub-toggles, and common aliases.
     *
     * @param userInput the name typed by the admin
     * @return full config path (e.g. {@code "features.contracts.enabled"}) or
     *         {@code null} if the name is not recognized
     */
    private String resolveFeaturePath(String userInput) {
        // The caller already lowercases the name. The config lookups further down use userInput as
        // given, so their case matters.
        String input = userInput.toLowerCase(Locale.ROOT);

        // "skills" is the master skill toggle — this takes priority over any direct key.
        if ("skills".equals(input) || "skills.enabled".equals(input)) {
            return "features.skills.enabled";
        }

        // Skill sub-toggle: "skills.types.<skill_id>" -> features.skills.types.<id>
        if (input.startsWith("skills.types.")) {
            // For example, "skills.types.big-catch" gives "big-catch".
            String skillConfigId = input.substring("skills.types.".length());
            // Known skill ids resolve even when the config has no entry for them yet.
            if (SkillManager.getAllSkillConfigIds().contains(skillConfigId)) {
                return "features.skills.types." + skillConfigId;
            }
            // Also accept skill ids that already exist in the config
            String testPath = "features.skills.types." + skillConfigId;
            // An unknown id is accepted only if its key already exists. Otherwise resolution falls
            // through to the alias and direct-key steps.
            if (plugin.getConfig().contains(testPath)) {
                return testPath;
            }
        }

        // Direct feature categories under features.* (contracts, achievements, seasons, ...)
        // Also handle common aliases / names that differ from actual config keys.
        Map<String, String> aliases = new LinkedHashMap<>();
        aliases.put("daily-contracts", "features.contracts.enabled");
        aliases.put("contracts", "features.contracts.enabled");
        aliases.put("achievements", "features.achievements.enabled");
        aliases.put("seasons", "features.seasons.enabled");
        aliases.put("seasonal-fish", "features.seasonal-fish.enabled");
        aliases.put("day-night-fish", "features.day-night-fish.enabled");
        aliases.put("depth-fish", "features.depth-fish.enabled");
        aliases.put("fish-mutations", "features.fish-mutations.enabled");
        aliases.put("mutations", "features.fish-mutations.enabled");
        aliases.put("minigame-effects", "features.minigame-effects.enabled");
        aliases.put("minigame-presets", "features.minigame-presets.enabled");
        aliases.put("fishing-stats", "features.fishing-stats.enabled");
        aliases.put("dynamic-pricing", "features.dynamic-pricing.enabled");
        aliases.put("discovery-rewards", "features.discovery-rewards.enabled");
        aliases.put("discovery-progress", "features.discovery-progress.enabled");
        // These aliases point straight at skill sub-toggles, so they set the value without
        // checking the master toggle.
        aliases.put("skill-big-catch", "features.skills.types.big-catch");
        aliases.put("skill-lucky-cast", "features.skills.types.lucky-cast");
        aliases.put("skill-stamina", "features.skills.types.stamina");
        aliases.put("placeholder-api", "features.placeholder-api.enabled");

        String aliased = aliases.get(input);
        if (aliased != null) {
            return aliased;
        }

        // Try features.<input>.enabled (direct category with .enabled)
        String shortPath = "features." + userInput + ".enabled";
        if (plugin.getConfig().contains(shortPath)) {
            return shortPath;
        }

        // Try features.<input> directly (for keys that already have full paths like seasonal-fish.enabled);
        // only a boolean is a toggle, so a section or other value is never overwritten.
        String fullPath = "features." + userInput;
        if (plugin.getConfig().isBoolean(fullPath)) {
            return fullPath;
        }

        // Last resort: try the user input as a literal path to a boolean config key
        if (plugin.getConfig().isBoolean(userInput)) {
            return userInput;
        }

        // A null return makes the caller report the name as an unknown feature.
        return null;
    }
}

package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * ContentLanguageManager — loads gameplay-content YAML files (messages, fish names,
 * baits, rods, contracts, achievements, skills) from a per-language pack tree under
 * {@code lang/{code}/} in the plugin data folder.
 *
 * <h3>Pack structure (auto-extracted from bundled resources when missing)</h3>
 * <pre>
 *   lang/
 *     en/   messages.yml  fish.yml  baits.yml  rods.yml
 *           contracts.yml achievements.yml skills.yml
 *     tr/   ... same layout ...
 *     zh_cn/... same layout ...
 * </pre>
 *
 * <h3>Selection</h3>
 * Determined by {@code config.yml:language} (top-level), then
 * {@code settings.language}, defaulting to {@code en}.
 *
 * <h3>Fallback chain</h3>
 * {@code get(type, path, fallback)} loads from the active pack first;
 * any missing key falls back to the bundled English copy (shipped under
 * {@code lang/en/}). If even that lacks the key, the caller-supplied fallback is used.
 */
public class ContentLanguageManager {

    /**
     * rootKey must match the first path segment the getters use, e.g. FISH reads "fishes." from
     * fish.yml; listKeys reads the section under it.
     */
    public enum ContentType {
        MESSAGES    ("messages.yml",     "messages"),
        FISH        ("fish.yml",         "fishes"),
        BAITS       ("baits.yml",        "baits"),
        RODS        ("rods.yml",         "rods"),
        CONTRACTS   ("contracts.yml",    "contracts"),
        ACHIEVEMENTS("achievements.yml", "achievements"),
        SKILLS      ("skills.yml",       "skills");

        public final String fileName;
        public final String rootKey;
        ContentType(String fileName, String rootKey) {
            this.fileName = fileName;
            this.rootKey  = rootKey;
        }
    }

    /** Immutable view of the active language code and its loaded configurations. */
    private static final class PackSnapshot {
        final String lang;
        final Map<ContentType, FileConfiguration> configs;

        /**
         * Holds the map built by reload(); nothing changes it after the snapshot is published.
         */
        PackSnapshot(String lang, Map<ContentType, FileConfiguration> configs) {
            this.lang = lang;
            this.configs = configs;
        }

        FileConfiguration get(ContentType type) {
            return configs.get(type);
        }
    }

    private final PhoenixFish plugin;

    /** Active pack, swapped as a whole on reload. */
    private volatile PackSnapshot snapshot;

    /**
     * Serializes reloads so two cannot interleave extracting and loading files; lookups never take
     * this lock.
     */
    private final Object loadLock = new Object();

    /** Bundled English defaults — used as fallback for any missing key. */
    private final Map<ContentType, FileConfiguration> bundledEnglishDefaults = new ConcurrentHashMap<>();

    public ContentLanguageManager(PhoenixFish plugin) {
        this.plugin = plugin;
        // Defaults load first because loadOneFile attaches them to each pack file via setDefaults.
        loadBundledEnglishDefaults();
        reload();
    }

    // ------------------------------------------------------------------
    // Bootstrap
    // ------------------------------------------------------------------

    /**
     * Load the bundled English copy of every content file once at startup.
     * Used as a fallback for any key missing in the user-selected pack.
     */
    private void loadBundledEnglishDefaults() {
        for (ContentType type : ContentType.values()) {
            String resourcePath = "lang/en/" + type.fileName;
            try (InputStream in = plugin.getResource(resourcePath)) {
                if (in == null) {
                    // Fall back to a root messages_en.yml resource for messages.
                    if (type == ContentType.MESSAGES) {
                        try (InputStream legacy = plugin.getResource("messages_en.yml")) {
                            if (legacy != null) {
                                FileConfiguration cfg = YamlConfiguration.loadConfiguration(
                                    new InputStreamReader(legacy, StandardCharsets.UTF_8));
                                bundledEnglishDefaults.put(type, cfg);
                            }
                        }
                    }
                    continue;
                }
                FileConfiguration cfg = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
                bundledEnglishDefaults.put(type, cfg);
            } catch (Exception e) {
                plugin.getLogger().warning(
                    "Could not load bundled English default '" + resourcePath + "': " + e.getMessage());
            }
        }
    }

    // ------------------------------------------------------------------
    // Public API: load / reload
    // ------------------------------------------------------------------

    /**
     * Load (or reload) all 7 content files for the language selected in
     * {@code config.yml:language}. If the user-selected pack is incomplete,
     * missing keys fall back to the bundled English copy at lookup time.
     */
    public void reload() {
        synchronized (loadLock) {
            String lang = resolveLanguage();
            // A fresh map per reload; types whose file fails to load are left out, and their
            // lookups return the caller's fallback.
            Map<ContentType, FileConfiguration> configs = new ConcurrentHashMap<>();
            for (ContentType type : ContentType.values()) {
                FileConfiguration cfg = loadOneFile(lang, type);
                if (cfg != null) configs.put(type, cfg);
            }
            // Atomic swap — readers always see a complete, fully-built snapshot.
            snapshot = new PackSnapshot(lang, configs);
            plugin.getLogger().info("ContentLanguageManager loaded pack: " + lang
                + " (" + configs.size() + "/" + ContentType.values().length + " files OK)");
        }
    }

    /** Resolve the active language code from config.yml. Defaults to "en". */
    private String resolveLanguage() {
        String lang = plugin.getConfig().getString("language", null);
        // A missing or blank top-level "language" falls through to settings.language, then to
        // "en".
        if (lang == null || lang.trim().isEmpty()) {
            // Fallback: try the settings.language key.
            lang = plugin.getConfig().getString("settings.language", "en");
        }
        if (lang == null) lang = "en";
        // Trimmed and lowercased, so " ZH_CN " selects lang/zh_cn/.
        return lang.trim().toLowerCase();
    }

    /**
     * Load a single content file for the given language code.
     * <p>
     * Resolution order:
     * <ol>
     *   <li>Nested target: {@code lang/{lang}/{file}} in the data folder</li>
     *   <li>Bundled resource: {@code lang/{lang}/{file}} (extracted into #1)</li>
     *   <li>Bundled English: {@code lang/en/{file}} (foundation safety net)</li>
     * </ol>
     * For {@link ContentType#MESSAGES} an additional path is also tried:
     * {@code messages_{lang}.yml} in the data folder (read only).
     * The bundled-English pack is registered via {@code setDefaults} on the
     * returned configuration, so {@code getString(path)} transparently
     * falls back to English for any key missing in the language pack.
     */
    private FileConfiguration loadOneFile(String lang, ContentType type) {
        File targetFile = new File(plugin.getDataFolder(), "lang/" + lang + "/" + type.fileName);

        // Messages fallback: use messages_{lang}.yml in the data folder if present.
        File source = targetFile;
        // messages_{lang}.yml is used only when lang/{lang}/messages.yml is absent, and it is read
        // in place, never copied.
        if (!targetFile.exists() && type == ContentType.MESSAGES) {
            File legacy = new File(plugin.getDataFolder(), "messages_" + lang + ".yml");
            if (legacy.exists()) source = legacy;
        }

        // If neither source exists, try extracting bundled lang pack.
        if (!source.exists()) {
            String resourcePath = "lang/" + lang + "/" + type.fileName;
            try (InputStream in = plugin.getResource(resourcePath)) {
                if (in != null) {
                    File parentDir = targetFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) parentDir.mkdirs();
                    // Extracted into lang/{lang}/ so later reloads read the disk copy, which can
                    // then be edited.
                    plugin.saveResource(resourcePath, false);
                    source = targetFile;
                    plugin.getLogger().info("Extracted bundled language resource: " + resourcePath);
                }
            } catch (Exception e) {
                plugin.getLogger().warning(
                    "Could not extract '" + resourcePath + "': " + e.getMessage());
            }
        }

        // Still nothing? Fall back to the bundled English copy.
        if (!source.exists()) {
            String enResource = "lang/en/" + type.fileName;
            try (InputStream in = plugin.getResource(enResource)) {
                if (in != null) {
                    File enTarget = new File(plugin.getDataFolder(), "lang/en/" + type.fileName);
                    File parentDir = enTarget.getParentFile();
                    if (parentDir != null && !parentDir.exists()) parentDir.mkdirs();
                    // A language with no bundled file ends up reading the English file, extracted
                    // into lang/en/ in the data folder.
                    plugin.saveResource(enResource, false);
                    source = enTarget;
                }
            } catch (Exception ignored) {}
        }

        // Null leaves this content type out of the snapshot for this language.
        if (!source.exists()) {
            plugin.getLogger().warning(
                "Language file missing and no bundled fallback: lang/" + lang + "/" + type.fileName);
            return null;
        }

        FileConfiguration cfg;
        // Read as UTF-8 explicitly so non-Latin packs load the same whatever the platform's
        // default charset.
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(source), StandardCharsets.UTF_8)) {
            cfg = YamlConfiguration.loadConfiguration(reader);
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to load " + source + ": " + e.getMessage());
            return null;
        }

        // Wire bundled English as the parser's defaults — Bukkit returns defaults
        // for missing keys via getString/getConfigurationSection automatically.
        FileConfiguration defaults = bundledEnglishDefaults.get(type);
        if (defaults != null) {
            cfg.setDefaults(defaults);
        }
        return cfg;
    }

    // ------------------------------------------------------------------
    // Public API: lookups
    // ------------------------------------------------------------------

    /** Currently active language code (e.g. "en"). */
    public String getLanguage() {
        PackSnapshot snap = snapshot;
        // snapshot is null only until the constructor's first reload() completes.
        return snap != null ? snap.lang : "en";
    }

    /**
     * Look up a string from the active pack. Falls back to {@code fallback}
     * if neither the user pack nor the bundled-English defaults contain the key.
     *
     * @param type     content file the key lives in
     * @param path     dotted path relative to the file root
     *                 (e.g. {@code "fishes.TROUT.display-name"}).
     * @param fallback returned when the key is missing in the pack and defaults.
     */
    public String get(ContentType type, String path, String fallback) {
        // The volatile field is read once so the whole lookup uses one pack even if a reload swaps
        // it meanwhile.
        PackSnapshot snap = snapshot;
        if (snap == null) return fallback;
        FileConfiguration cfg = snap.get(type);
        if (cfg == null) return fallback;
        String v = cfg.getString(path);
        return v != null ? v : fallback;
    }

    /** Like {@link #get(ContentType, String, String)} but for List<String> values. */
    public List<String> getStringList(ContentType type, String path, List<String> fallback) {
        PackSnapshot snap = snapshot;
        if (snap == null) return fallback != null ? fallback : Collections.emptyList();
        FileConfiguration cfg = snap.get(type);
        if (cfg == null) return fallback != null ? fallback : Collections.emptyList();
        List<String> v = cfg.getStringList(path);
        // An empty list, missing or written as empty, yields the fallback when one is given; with
        // a null fallback the empty list is returned.
        return v.isEmpty() && fallback != null ? fallback : v;
    }

    /**
     * Resolve a fish's localized display name.
     */
    public String getFishName(String fishId, String fallback) {
        return get(ContentType.FISH, "fishes." + fishId + ".display-name", fallback);
    }

    /** Localized lore lines for a fish. */
    public List<String> getFishLore(String fishId, List<String> fallback) {
        return getStringList(ContentType.FISH, "fishes." + fishId + ".lore", fallback);
    }

    public String getBaitName(String baitId, String fallback) {
        return get(ContentType.BAITS, "baits." + baitId + ".display-name", fallback);
    }

    public List<String> getBaitLore(String baitId, List<String> fallback) {
        return getStringList(ContentType.BAITS, "baits." + baitId + ".lore", fallback);
    }

    public String getRodName(String rodId, String fallback) {
        return get(ContentType.RODS, "rods." + rodId + ".display-name", fallback);
    }

    public List<String> getRodLore(String rodId, List<String> fallback) {
        return getStringList(ContentType.RODS, "rods." + rodId + ".lore", fallback);
    }

    public String getContractName(String templateId, String fallback) {
        return get(ContentType.CONTRACTS, "contracts." + templateId + ".display-name", fallback);
    }

    public List<String> getContractDescription(String templateId, List<String> fallback) {
        return getStringList(ContentType.CONTRACTS, "contracts." + templateId + ".description", fallback);
    }

    /**
     * The id goes into the path as given; AchievementManager passes it as written in config, not
     * lowercased.
     */
    public String getAchievementTitle(String achievementId, String fallback) {
        return get(ContentType.ACHIEVEMENTS, "achievements." + achievementId + ".title", fallback);
    }

    public List<String> getAchievementLore(String achievementId, List<String> fallback) {
        return getStringList(ContentType.ACHIEVEMENTS, "achievements." + achievementId + ".lore", fallback);
    }

    public String getSkillName(String skillId, String fallback) {
        return get(ContentType.SKILLS, "skills." + skillId + ".name", fallback);
    }

    public String getSkillDesc(String skillId, String fallback) {
        return get(ContentType.SKILLS, "skills." + skillId + ".desc", fallback);
    }

    /**
     * Discover which language codes have a {@code lang/{code}/messages.yml}
     * present on disk.
     */
    public List<String> listAvailableLanguages() {
        List<String> codes = new ArrayList<>();
        File langDir = new File(plugin.getDataFolder(), "lang");
        if (langDir.exists() && langDir.isDirectory()) {
            File[] children = langDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Only directories containing messages.yml count; other content files are not
                    // checked.
                    if (child.isDirectory()
                            && new File(child, "messages.yml").exists()) {
                        codes.add(child.getName());
                    }
                }
            }
        }
        // The result is sorted, e.g. directories en and de give [de, en].
        if (codes.isEmpty()) {
            // Always offer the bundled codes, even when nothing has been extracted yet.
            codes.add("en");
            codes.add("tr");
            codes.add("zh_cn");
        }
        Collections.sort(codes);
        return codes;
    }

    /**
     * Return the keys (top-level IDs) of a tab from the active content pack.
     */
    public List<String> listKeys(ContentType type) {
        PackSnapshot snap = snapshot;
        if (snap == null) return Collections.emptyList();
        FileConfiguration cfg = snap.get(type);
        if (cfg == null) return Collections.emptyList();
        ConfigurationSection root = cfg.getConfigurationSection(type.rootKey);
        if (root == null) return Collections.emptyList();
        // A mutable copy of the top-level ids under rootKey; nested keys are not included.
        return new ArrayList<>(root.getKeys(false));
    }
}

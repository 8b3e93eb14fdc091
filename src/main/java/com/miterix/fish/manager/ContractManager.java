/*
 * Runs per-player daily fishing contracts. Templates are read from contract_templates.yml, and
 * each player gets a random set rolled once per calendar day. Catches reported by the fishing
 * listener advance that set, and finished contracts are claimed from a chest-style GUI for money,
 * XP and items. Template and GUI settings live in the templates map and guiConfig, which
 * loadTemplates fills. Player progress lives in activeContracts and lastResetDate, which are read
 * from and written to contracts.yml. Contracts are immutable records, so catches and claims
 * replace entries in the shared lists, and every change sets the dirty flag that save checks.
 */
package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.data.CacheManager;
import com.miterix.fish.data.FishingData;
import com.miterix.fish.model.CustomFish;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Manages daily fishing contracts for every online player.
 *
 * Key behaviors:
 * - ContractManager does not register Bukkit event listeners itself.
 * Call checkCatch(player, fishId, amount) and checkCatch(player, fishId, amount, weight)
 * from the fishing listener.
 * - checkDailyReset(player) checks and rolls new contracts if the day has changed,
 * announcing the reset to the player.
 * - GUI click handling lives here via handleSlotClick().
 *
 * State is persisted to contracts.yml and reset daily per player.
 */
@SuppressWarnings("deprecation")
public class ContractManager {

    /**
     * Owning plugin: the source of config, data folder, logger, and the fish, cache, message and
     * content-language managers used below.
     */
    private final PhoenixFish plugin;
    /**
     * Parser for the MiniMessage tags found in every player-facing string and GUI item built here.
     */
    private final MiniMessage miniMessage;

    /** Whether contracts feature is enabled */
    private volatile boolean enabled;

    /** All loaded contract templates, keyed by id */
    private final Map<String, ContractTemplate> templates = new LinkedHashMap<>();

    /** GUI configuration parsed from settings.gui */
    private ContractGuiConfig guiConfig;

    /** Configured pool roll size (settings.pool-roll-size) */
    private volatile int poolRollSize = 5;

    /** Number of contracts to actually show the player each day */
    private volatile int dailyContractCount = 3;

    /** Per-player active contracts (keyed by player UUID) */
    private final Map<UUID, List<Contract>> activeContracts = new ConcurrentHashMap<>();

    /** Per-player last reset date string (yyyy-MM-dd) */
    private final Map<UUID, String> lastResetDate = new ConcurrentHashMap<>();

    /** Whether contract state has changed since the last save */
    private volatile boolean dirty = false;

    // ─── constructor ─────────────────────────────────────────────────────────

    public ContractManager(PhoenixFish plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        // The feature defaults to off when the key is absent, and in that case neither the
        // template file nor the state file is read.
        this.enabled = plugin.getConfig().getBoolean("features.contracts.enabled", false);

        if (enabled) {
            // Templates and GUI settings come first; loadState reads only contracts.yml and
            // restores saved progress and reset dates.
            loadTemplates();
            loadState();
            plugin.getLogger().info("ContractManager enabled — " + templates.size() + " templates loaded.");
        }
        // Note: disabled-at-startup is fine — no files created, no listeners registered.
    }

    // ─── public API ───────────────────────────────────────────────────────────

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Handle reload transitions of the contracts feature.
     */
    public synchronized void reload() {
        // Compares the current config flag with the running state and takes one of three paths:
        // unchanged, off to on, or on to off.
        final boolean newEnabled = plugin.getConfig().getBoolean("features.contracts.enabled", false);

        if (newEnabled == this.enabled) {
            // No toggle — just reload templates if still enabled.
            if (newEnabled) {
                // While enabled, a plain reload re-parses templates and GUI settings but keeps
                // every player's rolled contracts and progress, so template edits only affect
                // later rolls.
                loadTemplates();
            }
            return;
        }

        if (newEnabled) {
            // Off → On: bootstrap everything.
            this.enabled = true;
            loadTemplates();
            // Loading state here restores the progress that the on-to-off path saved, so turning
            // the feature back on resumes where players left off.
            loadState();
            plugin.getLogger().info("ContractManager enabled via reload — " + templates.size() + " templates loaded.");
        } else {
            // On → Off: flush state, clear runtime caches, free references.
            save();
            this.enabled = false;
            // Emptying the maps means a later off-to-on reload rebuilds everything from the two
            // files.
            templates.clear();
            activeContracts.clear();
            lastResetDate.clear();
            plugin.getLogger().info("ContractManager disabled via reload — state saved.");
        }
    }

    // ─── config loading ───────────────────────────────────────────────────────

    private File getTemplateFile() {
        return new File(plugin.getDataFolder(), "contract_templates.yml");
    }

    /**
     * Make sure contract_templates.yml exists AND contains actual contract
     * definitions. If the file is missing, write the bundled default shipped
     * inside the plugin JAR; if its templates section is empty, back it up and
     * overwrite it with the default.
     */
    private void ensureDefaultFile() {
        File f = getTemplateFile();
        if (!f.exists()) {
            try {
                // Copies the bundled resource without overwriting. Bukkit throws
                // IllegalArgumentException when the resource is not in the JAR; that is logged,
                // and loadTemplates then reports the file as missing.
                plugin.saveResource("contract_templates.yml", false);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().severe("ContractManager: failed to extract default contract_templates.yml: " + e.getMessage());
            }
            // A freshly extracted default skips the emptiness check below.
            return;
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
        // A missing section and a section with no keys are treated alike, since neither could
        // yield a contract.
        if (cfg.getConfigurationSection("templates") == null
                || cfg.getConfigurationSection("templates").getKeys(false).isEmpty()) {
            // The backup name carries the current epoch milliseconds, so repeated restores produce
            // distinct backup files.
            File backup = new File(plugin.getDataFolder(), "contract_templates.backup-" + System.currentTimeMillis() + ".yml");
            try {
                // A failed move is ignored; the next call then overwrites the file in place
                // because replace is true.
                Files.move(f.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {}
            plugin.saveResource("contract_templates.yml", true);
            plugin.getLogger().warning("ContractManager: contract_templates.yml had empty templates section — restored defaults. "
                    + "Previous file backed up as " + backup.getName() + ".");
        }
    }

    /** Parse contract_templates.yml and populate templates + settings. */
    private synchronized void loadTemplates() {
        // Runs first so that a missing or empty file is replaced by the default before parsing.
        ensureDefaultFile();

        final File f = getTemplateFile();
        // The file can still be missing here only if extraction failed above.
        if (!f.exists()) {
            plugin.getLogger().severe("ContractManager: contract_templates.yml missing — no templates loaded.");
            return;
        }
        final YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);

        // Clearing happens only after the file is confirmed to exist, so a deleted file leaves the
        // previously loaded templates in memory.
        templates.clear();

        // ── settings ──────────────────────────────────────────────────────────
        final ConfigurationSection settingsSec = cfg.getConfigurationSection("settings");
        if (settingsSec != null) {
            // Both counts are floored at 1; a configured 0 or -2 becomes 1. Without a settings
            // section the previous values stay, which start at 5 and 3.
            this.poolRollSize = Math.max(1, settingsSec.getInt("pool-roll-size", 5));
            this.dailyContractCount = Math.max(1, settingsSec.getInt("daily-contract-count", 3));
        }

        // ── gui ───────────────────────────────────────────────────────────────
        this.guiConfig = parseGuiConfig(cfg.getConfigurationSection("settings.gui"));

        // ── templates ─────────────────────────────────────────────────────────
        final ConfigurationSection templatesSec = cfg.getConfigurationSection("templates");
        if (templatesSec == null) {
            plugin.getLogger().warning("ContractManager: no 'templates' section in contract_templates.yml — no contracts will be available.");
            return;
        }

        // Each template is parsed on its own; a null result or an exception skips only that id,
        // and the rest still load.
        for (String id : templatesSec.getKeys(false)) {
            final ConfigurationSection s = templatesSec.getConfigurationSection(id);
            if (s == null) continue;
            try {
                final ContractTemplate tpl = parseTemplate(id, s);
                if (tpl != null) templates.put(id, tpl);
            } catch (Exception e) {
                plugin.getLogger().warning("ContractManager: failed to parse template '" + id + "': " + e.getMessage());
            }
        }

        plugin.getLogger().info("ContractManager: loaded " + templates.size() + " contract templates from contract_templates.yml.");
    }

    private ContractGuiConfig parseGuiConfig(ConfigurationSection s) {
        // A null section means there is no gui block; openGUI also calls this with null when
        // templates were never loaded.
        if (s == null) {
            // sensible defaults matching the built-in look
            return new ContractGuiConfig(
                    "<dark_gray>» <gold><bold>Daily Contracts</bold></gold> <dark_gray>«",
                    27,
                    Material.GRAY_STAINED_GLASS_PANE,
                    " ",
                    new int[]{10, 12, 14, 16, 22},
                    Material.PAPER,
                    Material.LIME_CONCRETE,
                    Material.GREEN_STAINED_GLASS
            );
        }

        String title = s.getString("title", "<dark_gray>» <gold><bold>Daily Contracts</bold></gold> <dark_gray>«");
        int size = s.getInt("size", 27);

        Material fillerMat = parseMaterial(s.getString("filler.material", "GRAY_STAINED_GLASS_PANE"), Material.GRAY_STAINED_GLASS_PANE);
        String fillerName = s.getString("filler.name", " ");

        final List<Integer> slotList = s.getIntegerList("slots");
        // Slot order decides placement: the first listed slot holds the first contract, the second
        // slot the second contract, and so on.
        int[] slots = slotList.stream().mapToInt(Integer::intValue).toArray();
        // An empty or missing list falls back to the five default slots, which also caps the daily
        // contract count at five in rollDailyContracts.
        if (slots.length == 0) slots = new int[]{10, 12, 14, 16, 22};

        // Each icon name falls back to its default material when it is blank or not a valid
        // Material.
        Material iconActive = parseMaterial(s.getString("icons.active", "PAPER"), Material.PAPER);
        Material iconClaimable = parseMaterial(s.getString("icons.completed-claimable", "LIME_CONCRETE"), Material.LIME_CONCRETE);
        Material iconClaimed = parseMaterial(s.getString("icons.completed-claimed", "GREEN_STAINED_GLASS"), Material.GREEN_STAINED_GLASS);

        return new ContractGuiConfig(title, size, fillerMat, fillerName, slots, iconActive, iconClaimable, iconClaimed);
    }

    private ContractTemplate parseTemplate(String id, ConfigurationSection s) {
        // display name — inline name is the fallback for the content language lookup
        String inlineName = s.getString("display-name", "<yellow>" + id);
        // The content language manager may replace the name. It receives the inline name, or a
        // yellow id when none is set, as its fallback.
        String displayName = plugin.getContentLanguageManager().getContractName(id, inlineName);

        // description lines — inline is the fallback for the content language lookup
        List<String> inlineDesc = s.getStringList("description");
        // The description is never empty, which keeps validateTemplate from rejecting the template
        // later.
        if (inlineDesc.isEmpty()) inlineDesc = Collections.singletonList("<gray>(no description)");
        List<String> description = plugin.getContentLanguageManager().getContractDescription(id, inlineDesc);

        // target
        ConfigurationSection targetSec = s.getConfigurationSection("target");
        if (targetSec == null) {
            plugin.getLogger().warning("Template '" + id + "' missing 'target:' block — skipped.");
            return null;
        }
        TargetType targetType;
        try {
            // The type name is trimmed and upper-cased, so " weight_milestone " parses; a missing
            // type means ANY.
            targetType = TargetType.valueOf(targetSec.getString("type", "ANY").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Template '" + id + "' has invalid target type '" + targetSec.getString("type") + "' — skipped.");
            return null;
        }
        // What the value means depends on the type: a fish id, a rarity name or digit, a weight in
        // kg, or nothing for ANY.
        String targetValue = targetSec.getString("value", "").trim();

        // amount range
        Range amount = parseRange(s, "amount", 1, 1);

        // rewards
        ConfigurationSection rewardsSec = s.getConfigurationSection("rewards");
        // A missing rewards block yields zero money and XP ranges, because parseRange accepts a
        // null parent.
        Range money = parseRange(rewardsSec, "money", 0, 0);
        Range xp = parseRange(rewardsSec, "xp", 0, 0);

        List<ItemReward> items = new ArrayList<>();
        if (rewardsSec != null && rewardsSec.isList("items")) {
            for (Map<?, ?> m : rewardsSec.getMapList("items")) {
                // String.valueOf turns a missing material into the text null, which fails valueOf
                // and maps to AIR, so the entry is skipped like any unknown material.
                Material mat = parseMaterial(String.valueOf(m.get("material")), Material.AIR);
                if (mat == Material.AIR) continue;
                Object amtObj = m.get("amount");
                // A non-numeric or absent amount becomes 1, and anything below 1 is raised to 1.
                int amt = (amtObj instanceof Number) ? ((Number) amtObj).intValue() : 1;
                items.add(new ItemReward(mat, Math.max(1, amt)));
            }
        }

        // icon
        ConfigurationSection iconSec = s.getConfigurationSection("icon");
        Material iconMat = Material.PAPER;
        int iconCmd = 0;
        if (iconSec != null) {
            iconMat = parseMaterial(iconSec.getString("material", "PAPER"), Material.PAPER);
            // Custom model data 0 means none; buildContractItem only applies it when it is
            // nonzero.
            iconCmd = iconSec.getInt("custom-model-data", 0);
        }

        return new ContractTemplate(id, displayName, description, targetType, targetValue, amount, money, xp, items, iconMat, iconCmd);
    }

    /**
     * Accepts three YAML shapes. A plain number gives a fixed range, a map or section with min and
     * max gives a span, and anything else, or a missing key, gives the defaults.
     */
    private Range parseRange(ConfigurationSection parent, String key, int defaultMin, int defaultMax) {
        if (parent == null || !parent.contains(key)) {
            return new Range(defaultMin, defaultMax);
        }
        Object raw = parent.get(key);

        // For example, money: 50 becomes Range(50, 50). intValue truncates doubles, so 7.9 becomes
        // 7.
        if (raw instanceof Number) {
            int v = ((Number) raw).intValue();
            return new Range(v, v);
        }
        if (raw instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) raw;
            Object minObj = m.get("min");
            Object maxObj = m.get("max");
            int min = (minObj instanceof Number) ? ((Number) minObj).intValue() : defaultMin;
            int max = (maxObj instanceof Number) ? ((Number) maxObj).intValue() : defaultMax;
            // The bounds are reordered so that min never exceeds max: min 8 with max 3 becomes
            // Range(3, 8).
            return new Range(Math.min(min, max), Math.max(min, max));
        }
        // Nested blocks in a loaded YAML file come back as sections rather than raw maps, so this
        // branch handles the usual min/max layout.
        if (raw instanceof MemorySection) {
            MemorySection ms = (MemorySection) raw;
            int min = ms.getInt("min", defaultMin);
            int max = ms.getInt("max", defaultMax);
            return new Range(Math.min(min, max), Math.max(min, max));
        }
        return new Range(defaultMin, defaultMax);
    }

    /**
     * Matches enum constant names case-insensitively after trimming; a null, blank or unknown name
     * returns the fallback instead of throwing.
     */
    private Material parseMaterial(String name, Material fallback) {
        if (name == null || name.trim().isEmpty()) return fallback;
        try {
            return Material.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    // ─── state persistence ────────────────────────────────────────────────────

    private File getStateFile() {
        return new File(plugin.getDataFolder(), "contracts.yml");
    }

    /**
     * Rebuilds both maps from contracts.yml. Each top-level key there is a player UUID holding a
     * date and the numbered contracts section that save writes.
     */
    private synchronized void loadState() {
        final File f = getStateFile();
        if (!f.exists()) return;

        final YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
        for (String uuidStr : cfg.getKeys(false)) {
            final UUID uuid;
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                // Keys that are not valid UUIDs are skipped without logging.
                continue;
            }
            final ConfigurationSection playerSec = cfg.getConfigurationSection(uuidStr);
            if (playerSec == null) continue;

            final String date = playerSec.getString("date", "");
            // The stored date is kept verbatim. checkDailyReset compares it with today and rerolls
            // on any mismatch, including the empty default.
            lastResetDate.put(uuid, date);

            final List<Contract> list = new ArrayList<>();
            final ConfigurationSection contractsSec = playerSec.getConfigurationSection("contracts");
            if (contractsSec != null) {
                for (String key : contractsSec.getKeys(false)) {
                    final ConfigurationSection c = contractsSec.getConfigurationSection(key);
                    if (c == null) continue;
                    try {
                        // One unreadable contract is logged and dropped, while the player's other
                        // contracts still load.
                        list.add(Contract.fromConfig(c));
                    } catch (Exception e) {
                        plugin.getLogger().warning("ContractManager: failed to load contract " + key + " for " + uuidStr + ": " + e.getMessage());
                    }
                }
            }
            // A player without a contracts section still gets an empty list, and openGUI treats
            // that as a cue to roll immediately.
            activeContracts.put(uuid, list);
        }
    }

    /** Persist current state to contracts.yml. Safe to call from shutdown hook. */
    public synchronized void save() {
        if (!enabled) return;
        // Nothing is written unless a reset, catch, claim or clear has set dirty since the last
        // successful save.
        if (!dirty) return;

        // The configuration is built from scratch each time, so players removed by clear drop out
        // of the file on the next save.
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<UUID, List<Contract>> entry : activeContracts.entrySet()) {
            final String uuidStr = entry.getKey().toString();
            cfg.set(uuidStr + ".date", lastResetDate.getOrDefault(entry.getKey(), ""));
            int i = 0;
            for (Contract c : entry.getValue()) {
                // Contracts are keyed by list position 0, 1, 2 and so on, so each contract keeps
                // its GUI slot across a save and load.
                c.toConfig(cfg, uuidStr + ".contracts." + i);
                i++;
            }
        }
        try {
            cfg.save(getStateFile());
            // dirty is cleared only after a successful write, so a failed save is attempted again
            // on the next call.
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().severe("ContractManager: failed to save contracts.yml: " + e.getMessage());
        }
    }

    // ─── daily reset ─────────────────────────────────────────────────────────

    /**
     * Check whether this player's daily contracts need rolling.
     * Safe to call every join or GUI open — cheap if reset is not needed.
     * Announces the new contracts to the player when a reset happens.
     */
    public void checkDailyReset(Player player) {
        if (!enabled) return;
        if (player == null) return;

        final UUID uuid = player.getUniqueId();
        // Today's date is in ISO yyyy-MM-dd form, the same text stored in lastResetDate and in
        // contracts.yml.
        final String today = todayString();
        final String last = lastResetDate.get(uuid);

        // A player never seen before (null) or last reset on another date gets a new roll. The
        // test is plain string inequality, so a date change in either direction triggers it.
        if (last == null || !last.equals(today)) {
            rollDailyContracts(uuid);
            // The date is recorded after the roll, so later calls on the same day return without
            // work.
            lastResetDate.put(uuid, today);
            dirty = true;
            // The announcement is sent unless both config keys are explicitly false, since either
            // one defaulting to true is enough.
            if (plugin.getConfig().getBoolean("features.contracts.announce-on-reset", true)
                    || plugin.getConfig().getBoolean("features.contracts.settings.announce-on-reset", true)) {
                player.sendMessage(miniMessage.deserialize(
                        "<gold><bold>★ New Daily Contracts!</bold></gold> <gray>Open with <yellow>/pf contracts</yellow>."
                ));
            }
        }
    }

    /** Roll a fresh set of daily contracts for the given player (internal). */
    private synchronized void rollDailyContracts(UUID uuid) {
        final int roll = poolRollSize;
        int count = dailyContractCount;
        // Respect GUI slot count as a hard ceiling so we never create orphaned contracts.
        if (guiConfig != null && guiConfig.slots() != null) {
            // For example, a daily count of 3 with five slots stays 3, while a daily count of 7
            // with five slots becomes 5.
            count = Math.min(count, guiConfig.slots().length);
        }
        int poolSize = Math.max(roll, count);

        // The pool is a copy, so the shuffle below never reorders the templates map.
        List<ContractTemplate> pool = new ArrayList<>(templates.values());

        // Guard: no templates loaded — generate one safe fallback contract so the
        // player always sees something and economy/xp features are not blocked.
        if (pool.isEmpty()) {
            // The single fallback contract replaces whatever list the player had before.
            List<Contract> fallback = new ArrayList<>();
            fallback.add(createFallbackContract());
            activeContracts.put(uuid, fallback);
            plugin.getLogger().warning("ContractManager: no templates loaded — generated fallback contract for player " + uuid);
            return;
        }

        // Shuffle the full pool, then iterate until we have `count` valid, unique contracts.
        Collections.shuffle(pool, ThreadLocalRandom.current());

        Set<String> usedTemplateIds = new HashSet<>();
        final List<Contract> contracts = new ArrayList<>();
        int scanned = 0;

        // Stops once count contracts are picked or every template has been scanned once; with 2
        // valid templates and count 3, the player gets only 2.
        while (contracts.size() < count && scanned < pool.size()) {
            ContractTemplate tpl = pool.get(scanned);
            scanned++;
            if (tpl == null) continue;

            // Unique ID check — duplicate IDs in the template map are a config error.
            if (usedTemplateIds.contains(tpl.id())) {
                plugin.getLogger().warning("ContractManager: duplicate template ID '" + tpl.id() + "' skipped during roll.");
                continue;
            }
            if (!validateTemplate(tpl)) {
                plugin.getLogger().warning("ContractManager: template '" + tpl.id() + "' failed validation — skipped.");
                continue;
            }

            usedTemplateIds.add(tpl.id());
            // Each accepted template is rolled right away, so its amount and rewards stay fixed
            // for the whole day.
            contracts.add(rollContract(tpl));
        }

        // If every template was invalid/duplicate, fall back to a single safe contract.
        if (contracts.isEmpty()) {
            contracts.add(createFallbackContract());
            plugin.getLogger().warning("ContractManager: no valid templates after validation — generated fallback contract for player " + uuid);
        }

        // Replacing the list discards the previous day's progress, including completed contracts
        // that were never claimed.
        activeContracts.put(uuid, contracts);
    }

    // ─── template validation ─────────────────────────────────────────────────

    /**
     * Validates a parsed ContractTemplate before it is used for a roll.
     * Returns false (and the caller logs + skips) if any required field is missing/invalid.
     */
    private boolean validateTemplate(ContractTemplate tpl) {
        // Every field that a roll reads must be present. The target value may be empty but not
        // null, because ANY templates carry an empty value.
        if (tpl == null) return false;
        if (tpl.id() == null || tpl.id().trim().isEmpty()) return false;
        if (tpl.displayName() == null || tpl.displayName().trim().isEmpty()) return false;
        if (tpl.description() == null || tpl.description().isEmpty()) return false;
        if (tpl.targetType() == null) return false;
        if (tpl.targetValue() == null) return false;
        if (tpl.amount() == null) return false;
        if (tpl.money() == null) return false;
        if (tpl.xp() == null) return false;
        if (tpl.rewardItems() == null) return false; // empty list is fine, null is not
        return true;
    }

    /** Creates a safe built-in fallback contract when no templates can be used. */
    private Contract createFallbackContract() {
        // Fixed values: catch 5 of any fish for 100.00 money and 25 XP, with no items, starting at
        // 0 caught and unclaimed.
        return new Contract(
                "fallback",
                "<yellow>Daily Contract",
                List.of("<gray>Catch <white>5</white> fish of any kind."),
                TargetType.ANY,
                "",
                5,
                0,
                100.0,
                25,
                List.of(),
                0,
                false
        );
    }

    /** Roll a concrete Contract from a template, filling random amounts. */
    private Contract rollContract(ContractTemplate tpl) {
        final ThreadLocalRandom rng = ThreadLocalRandom.current();
        // Null-safe range values — fall back to 1 / 0 if somehow missing.
        final Range amountRange = tpl.amount() != null ? tpl.amount() : new Range(1, 1);
        final Range moneyRange  = tpl.money()  != null ? tpl.money()  : new Range(0, 0);
        final Range xpRange     = tpl.xp()     != null ? tpl.xp()     : new Range(0, 0);

        // A Range(3, 8) amount gives a whole number from 3 to 8, while money comes from rollDouble
        // and so can carry cents.
        int amount  = amountRange.roll(rng);
        double money = moneyRange.rollDouble(rng);
        int xp       = xpRange.roll(rng);

        // Null-safe text fields — never pass null into placeholder substitution.
        final String targetValue = tpl.targetValue()  != null ? tpl.targetValue()  : "";
        final String displayName = tpl.displayName()  != null ? tpl.displayName()  : "<yellow>Daily Contract";
        final List<String> templateDesc = tpl.description() != null && !tpl.description().isEmpty()
                ? tpl.description()
                : List.of("<gray>Catch target fish.");
        final List<ItemReward> rewardItems = tpl.rewardItems() != null ? tpl.rewardItems() : List.of();

        // Build placeholder map once, then apply to both name and all description lines.
        final Map<String, String> ph = new HashMap<>(4);
        ph.put("%amount%", String.valueOf(amount));
        // Money is formatted with two decimals, so a roll of 42.5 appears as 42.50 in the text.
        ph.put("%money%", String.format("%.2f", money));
        ph.put("%xp%", String.valueOf(xp));
        ph.put("%value%", targetValue);

        // For example, "Catch %amount% %value%" with amount 6 and value salmon becomes "Catch 6
        // salmon".
        String resolvedName = substitutePlaceholders(displayName, ph);
        List<String> resolvedDesc = new ArrayList<>(templateDesc.size());
        for (String line : templateDesc) {
            resolvedDesc.add(substitutePlaceholders(line, ph));
        }

        // Progress starts at 0 caught and unclaimed, and the reward item list is copied into a new
        // list for this contract.
        return new Contract(
                tpl.id(),
                resolvedName,
                resolvedDesc,
                tpl.targetType(),
                targetValue,
                amount,
                0,
                money,
                xp,
                new ArrayList<>(rewardItems),
                tpl.iconCmd(),
                false
        );
    }

    /**
     * Replaces every occurrence of each key literally, not as a regex; text without placeholders
     * comes back unchanged, and null becomes empty.
     */
    private String substitutePlaceholders(String s, Map<String, String> ph) {
        if (s == null) return "";
        for (Map.Entry<String, String> e : ph.entrySet()) {
            s = s.replace(e.getKey(), e.getValue());
        }
        return s;
    }

    private String todayString() {
        // Uses the system default time zone, so the daily rollover happens at the server's local
        // midnight.
        return LocalDate.now().toString();
    }

    // ─── catch checking ───────────────────────────────────────────────────────

    /**
     * Called by the fishing listener when a player catches a fish.
     *
     * @param player the player who caught
     * @param fishId fish type identifier (e.g. "salmon", "diamond_fish") or null
     * @param amount how many were caught (usually 1)
     */
    public void checkCatch(Player player, String fishId, int amount) {
        // Delegates with weight 0.0, so a WEIGHT_MILESTONE contract only advances through this
        // overload when its threshold parses to 0 or less.
        checkCatch(player, fishId, amount, 0.0);
    }

    /**
     * Called by the fishing listener when a player catches a fish.
     *
     * @param player the player who caught
     * @param fishId fish type identifier (e.g. "salmon", "diamond_fish") or null
     * @param amount how many were caught (usually 1)
     * @param weight weight of the fish in kg (used for WEIGHT_MILESTONE targets)
     */
    public void checkCatch(Player player, String fishId, int amount, double weight) {
        // A null fish id, or a player with no loaded contracts, ends the call without any change.
        if (!enabled || player == null || fishId == null) return;

        final UUID uuid = player.getUniqueId();
        final List<Contract> contracts = activeContracts.get(uuid);
        if (contracts == null || contracts.isEmpty()) return;

        // The rarity stays -1 for an id the fish manager does not know, and -1 can never equal a
        // parsed target rarity of 1 to 5.
        int fishRarity = -1;
        if (plugin.getFishManager() != null) {
            CustomFish fish = plugin.getFishManager().getFishById(fishId);
            if (fish != null) fishRarity = fish.rarity();
        }

        boolean updated = false;
        // Every open contract that matches advances, so one catch can count toward several
        // contracts at once.
        for (int i = 0; i < contracts.size(); i++) {
            Contract c = contracts.get(i);
            if (c.claimed() || c.isCompleted()) continue;
            if (!matchesContract(c, fishId, fishRarity, weight)) continue;

            // withCatch caps progress at amountNeeded, and the new record replaces the old one in
            // the shared list that handleSlotClick and save also read.
            final Contract updatedContract = c.withCatch(amount);
            contracts.set(i, updatedContract);
            updated = true;

            // Notify on completion
            if (updatedContract.isCompleted()) {
                player.sendMessage(miniMessage.deserialize(
                        "<green><bold>✔ Contract Complete!</bold></green> <white>"
                                + updatedContract.displayName()
                                + " <dark_gray>— <gray>Click to claim in /pf contracts"
                ));
            }
        }

        // dirty is set only when something changed, so catches that match no contract do not
        // trigger a write.
        if (updated) dirty = true;
    }

    private boolean matchesContract(Contract c, String fishId, int fishRarity, double weight) {
        if (c.claimed() || c.isCompleted()) return false;
        // The switch expression covers every TargetType without a default, so adding a constant
        // requires a new case here and in both display helpers.
        return switch (c.targetType()) {
            // Fish ids match case-insensitively; a target of Salmon matches a caught salmon.
            case FISH_ID -> c.targetValue().equalsIgnoreCase(fishId);
            case ANY_RARITY -> {
                int targetRarity = parseRarityValue(c.targetValue());
                // An unparseable target value gives -1 and therefore never matches.
                yield targetRarity > 0 && fishRarity == targetRarity;
            }
            case ANY -> true;
            case WEIGHT_MILESTONE -> {
                // For example, a value of 2.5 and a 3.1 kg catch match. A missing or non-numeric
                // value becomes threshold 0, which any non-negative weight meets.
                double threshold = parseDouble(c.targetValue(), 0.0);
                yield weight >= threshold;
            }
        };
    }

    private int parseRarityValue(String value) {
        // Config rarities: common=1, uncommon=2, rare=3, epic=4, legendary=5
        if (value == null) return -1;
        // Accepts either the rarity name or its digit, ignoring case, so Rare and 3 both give 3;
        // anything else gives -1.
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "common", "1" -> 1;
            case "uncommon", "2" -> 2;
            case "rare", "3" -> 3;
            case "epic", "4" -> 4;
            case "legendary", "5" -> 5;
            default -> -1;
        };
    }

    private double parseDouble(String s, double fallback) {
        // Catches every exception, including the one a null string raises, and returns the
        // fallback instead.
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return fallback; }
    }

    // ─── GUI slot click handling ──────────────────────────────────────────────

    /**
     * Handle a click on a slot in the contracts GUI.
     *
     * @return true if the click was consumed by this handler
     */
    public synchronized boolean handleSlotClick(Player player, int slot) {
        // Returns false for any click that is not a valid claim, leaving the caller to decide what
        // else to do with it.
        if (!enabled || player == null) return false;

        final UUID uuid = player.getUniqueId();
        final List<Contract> contracts = activeContracts.get(uuid);
        if (contracts == null) return false;

        // The slot maps to a contract by its position in the configured list: with slots 10, 12,
        // 14, 16, 22, slot 14 is contract index 2.
        int contractIndex = slotToContractIndex(slot);
        // Slots past the player's contract count, such as 22 when only 3 contracts were rolled,
        // are not handled here.
        if (contractIndex < 0 || contractIndex >= contracts.size()) return false;

        Contract c = contracts.get(contractIndex);
        // Only completed, unclaimed contracts pay out, so clicking a claimed contract again pays
        // nothing.
        if (c.claimed()) return false;
        if (!c.isCompleted()) return false;

        // ── reward ────────────────────────────────────────────────────────────
        if (c.rewardMoney() > 0) {
            // Money is added to the player's cached fishing balance. If there is no cache or no
            // data for the player, only the money part is skipped and the rest still pays.
            CacheManager cache = plugin.getCacheManager();
            if (cache != null) {
                FishingData data = cache.getData(uuid);
                if (data != null) data.addBalance(c.rewardMoney());
            }
        }
        if (c.rewardXp() > 0) {
            CacheManager cache = plugin.getCacheManager();
            if (cache != null) cache.addXpAndCheckLevel(player, c.rewardXp());
        }
        for (ItemReward ir : c.rewardItems()) {
            ItemStack stack = new ItemStack(ir.material(), Math.max(1, ir.amount()));
            // addItem returns the stacks that did not fit, and those are dropped at the player's
            // location instead of being lost.
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(stack);
            for (ItemStack drop : overflow.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }

        // The claimed record replaces the old one before any message is sent. Because this method
        // is synchronized, two clicks cannot both see the contract as unclaimed.
        contracts.set(contractIndex, c.markClaimed());
        dirty = true;

        Map<String, String> ph = new HashMap<>(3);
        ph.put("%name%", c.displayName());
        ph.put("%money%", String.format("%.2f", c.rewardMoney()));
        ph.put("%xp%", String.valueOf(c.rewardXp()));
        // The message manager's text is used unless it is null, empty, or the key itself; those
        // three cases count as a missing message.
        String claimMsg = plugin.getMessageManager().getPlainMessage("contract_claimed", ph);
        if (claimMsg == null || "contract_claimed".equals(claimMsg) || claimMsg.isEmpty()) {
            claimMsg = "<green><bold>✔ Reward Claimed!</bold></green> <white>%name%</white> <dark_gray>— <gold>$%money% <aqua>+ %xp% XP";
            claimMsg = substitutePlaceholders(claimMsg, ph);
        }
        player.sendMessage(miniMessage.deserialize(claimMsg));
        // A level-up sound at volume 0.7 and pitch 1.2 confirms the claim.
        player.playSound(player, Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.2f);

        return true;
    }

    private int slotToContractIndex(int slot) {
        // Linear scan over the slot array; if a slot is listed twice, its first position wins.
        for (int i = 0; i < guiConfig.slots.length; i++) {
            if (guiConfig.slots[i] == slot) return i;
        }
        return -1;
    }

    // ─── GUI ──────────────────────────────────────────────────────────────────

    /** InventoryHolder used to identify the contracts GUI in click events. */
    public static class ContractGUIHolder implements InventoryHolder {
        @Override
        public Inventory getInventory() { return null; }
    }

    /** Open the daily-contracts GUI for a player. */
    public void openGUI(Player player) {
        // When the feature is disabled, the player gets a message and no inventory, using the same
        // missing-message test as claims.
        if (!enabled) {
            String disabledMsg = plugin.getMessageManager().getPlainMessage("contracts_disabled");
            if (disabledMsg == null || "contracts_disabled".equals(disabledMsg) || disabledMsg.isEmpty())
                disabledMsg = "<red>Contract system is disabled.";
            player.sendMessage(miniMessage.deserialize(disabledMsg));
            return;
        }

        // Ensure guiConfig is usable even if loadTemplates() was never called (null-safe guard).
        if (guiConfig == null) {
            guiConfig = parseGuiConfig(null);
        }

        // The reset runs before contracts are read, so a GUI opened after midnight shows the new
        // day's roll.
        checkDailyReset(player);

        List<Contract> contracts = activeContracts.getOrDefault(player.getUniqueId(), Collections.emptyList());
        // Safety net: if somehow the list is still empty (new player, template edge-case)
        // roll immediately so the GUI is never silently blank.
        if (contracts == null || contracts.isEmpty()) {
            // Covers a player whose stored list is empty, for example a state entry that had no
            // contracts section.
            rollDailyContracts(player.getUniqueId());
            contracts = activeContracts.getOrDefault(player.getUniqueId(), Collections.emptyList());
        }
        // A new holder instance tags this inventory so that click events can recognise it as the
        // contracts GUI.
        Inventory inv = Bukkit.createInventory(new ContractGUIHolder(), guiConfig.size, miniMessage.deserialize(guiConfig.title));

        ItemStack filler = buildFiller();
        // Every slot gets the filler first, and contract items then overwrite their configured
        // slots.
        for (int i = 0; i < guiConfig.size; i++) {
            inv.setItem(i, filler);
        }

        // Stops at the shorter of the contract list and the slot list, so a contract beyond the
        // last slot is not shown.
        for (int i = 0; i < contracts.size() && i < guiConfig.slots.length; i++) {
            inv.setItem(guiConfig.slots[i], buildContractItem(contracts.get(i)));
        }

        player.openInventory(inv);
    }

    private ItemStack buildFiller() {
        // One filler stack is placed in every slot.
        ItemStack item = new ItemStack(guiConfig.fillerMaterial);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(miniMessage.deserialize(guiConfig.fillerName));
            // Hiding all item flags keeps tooltips limited to the name and lore set here.
            meta.addItemFlags(ItemFlag.values());
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack buildContractItem(Contract c) {
        final boolean done    = c.isCompleted();
        final boolean claimed = c.claimed();

        // Icon material reflects the contract state
        Material mat = claimed ? guiConfig.iconClaimed
                : done ? guiConfig.iconClaimable
                : guiConfig.iconActive;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // ── display name (null-safe, colored by state) ────────────────────────
        String displayName = c.displayName();
        if (displayName == null || displayName.trim().isEmpty()) displayName = "<yellow>Daily Contract";
        // Claimable contracts get a bold green name, closed by the matching tag on the next line;
        // claimed ones get plain green and active ones yellow.
        final String nameColor = claimed ? "<green>" : done ? "<green><bold>" : "<yellow>";
        final String closeBold = (done && !claimed) ? "</bold>" : "";
        meta.displayName(miniMessage.deserialize(nameColor + displayName + closeBold));

        // ── lore (null-safe throughout) ────────────────────────────────────────
        List<Component> lore = new ArrayList<>();

        // Description lines — null check on each element
        List<String> description = c.description();
        if (description == null || description.isEmpty()) description = List.of("<gray>Catch target fish.");
        for (String line : description) {
            // Null or empty description lines are skipped rather than shown as blank lore.
            if (line != null && !line.isEmpty()) lore.add(miniMessage.deserialize(line));
        }

        lore.add(miniMessage.deserialize("<dark_gray>───────────────"));

        // Target — null-safe humanTarget / humanQualifier
        final String targetLine = "<gray>Target: <white>" + humanTarget(c) + " <dark_gray>(" + humanQualifier(c) + ")";
        lore.add(miniMessage.deserialize(targetLine));

        // Progress
        final int amountNeeded  = c.amountNeeded();
        final int amountCaught  = c.amountCaught();
        final String progressColor = done ? "<green>" : "<yellow>";
        // For example, 4 of 10 caught shows "Progress: 4/10" in yellow, and 10 of 10 while
        // unclaimed adds a green check mark.
        String progressLine = "<gray>Progress: " + progressColor + amountCaught + "<gray>/<white>" + amountNeeded;
        if (done && !claimed) progressLine += " <green>✔";
        if (claimed)          progressLine += " <dark_gray>(claimed)";
        lore.add(miniMessage.deserialize(progressLine));

        lore.add(miniMessage.deserialize("<dark_gray>───────────────"));
        lore.add(miniMessage.deserialize("<gray>Rewards:"));

        // Money reward
        final double rewardMoney = c.rewardMoney();
        // Zero rewards get no line, so a contract that pays only items lists just those.
        if (rewardMoney > 0) {
            lore.add(miniMessage.deserialize(" <dark_gray>• <gold>$" + String.format("%.2f", rewardMoney)));
        }
        // XP reward
        final int rewardXp = c.rewardXp();
        if (rewardXp > 0) {
            lore.add(miniMessage.deserialize(" <dark_gray>• <aqua>" + rewardXp + " XP"));
        }
        // Item rewards — null-safe list
        List<ItemReward> rewardItems = c.rewardItems();
        if (rewardItems != null) {
            for (ItemReward ir : rewardItems) {
                if (ir != null && ir.material() != null) {
                    lore.add(miniMessage.deserialize(
                            " <dark_gray>• <white>" + ir.amount() + "x " + prettifyMaterial(ir.material())));
                }
            }
        }

        if (done && !claimed) {
            lore.add(miniMessage.deserialize("<dark_gray>───────────────"));
            lore.add(miniMessage.deserialize("<green><bold>► Click to Claim!</bold></green>"));
        } else if (claimed) {
            lore.add(miniMessage.deserialize("<dark_gray>───────────────"));
            lore.add(miniMessage.deserialize("<dark_gray>✔ Reward already claimed"));
        }

        // CustomModelData
        if (c.iconCmd() != 0) meta.setCustomModelData(c.iconCmd());
        meta.lore(lore);

        // Hiding all flags here too keeps the lore built above as the only tooltip text.
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    // ── display helpers (null-safe) ───────────────────────────────────────────

    private String humanTarget(Contract c) {
        // Builds the readable target name: ANY_RARITY with value rare gives "Any Rare Fish", and
        // WEIGHT_MILESTONE with 2.5 gives "Fish ≥ 2.5 kg".
        if (c.targetType() == null) return "Any Fish";
        final String tv = c.targetValue() != null ? c.targetValue() : "";
        return switch (c.targetType()) {
            case ANY            -> "Any Fish";
            case ANY_RARITY     -> "Any " + capitalize(tv) + " Fish";
            case FISH_ID        -> tv.isEmpty() ? "Any Fish" : tv;
            case WEIGHT_MILESTONE -> "Fish ≥ " + tv + " kg";
        };
    }

    private String humanQualifier(Contract c) {
        if (c.targetType() == null) return "any fish";
        // The value is lower-cased for the rarity text, while the weight text shows it as stored.
        final String tv = c.targetValue() != null ? c.targetValue().toLowerCase() : "";
        return switch (c.targetType()) {
            case ANY            -> "any fish";
            case ANY_RARITY     -> "rarity: " + tv;
            case FISH_ID        -> "specific fish";
            case WEIGHT_MILESTONE -> "weight ≥ " + c.targetValue() + " kg";
        };
    }

    private String prettifyMaterial(Material m) {
        // For example, LIME_CONCRETE becomes "lime concrete", and each word is then capitalised to
        // give "Lime Concrete".
        String[] parts = m.name().toLowerCase(Locale.ROOT).replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }

    private String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Upper-cases the first letter and lower-cases the rest, so RARE and rare both become
        // Rare.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    // ─── shutdown ─────────────────────────────────────────────────────────────

    /** Flushes contract state to disk. */
    public void shutdown() {
        // Writes only when save finds the feature enabled and the state dirty.
        save();
    }

    // ─── per-player cleanup ───────────────────────────────────────────────────

    /**
     * Force-clear all contract data for a single player.
     * They will receive a fresh roll on their next daily reset check / GUI open.
     */
    public void clear(UUID uuid) {
        // Removing the date makes checkDailyReset treat the player as new and roll on the next
        // check.
        activeContracts.remove(uuid);
        lastResetDate.remove(uuid);
        // Setting dirty makes the next save rewrite the file without this player.
        dirty = true;
    }

    // ─── internal records / enums ─────────────────────────────────────────────

    /** What the player must catch to complete a contract. */
    public enum TargetType {
        ANY,
        ANY_RARITY,
        FISH_ID,
        WEIGHT_MILESTONE
    }

    /** Inclusive range of integers / doubles. */
    public record Range(int min, int max) {
        /**
         * Inclusive at both ends: Range(3, 5) returns 3, 4 or 5, since nextInt's upper bound is
         * exclusive and max + 1 is passed.
         */
        public int roll(ThreadLocalRandom rng) {
            if (min == max) return min;
            return rng.nextInt(min, max + 1);
        }
        /**
         * Draws from min up to but not including max. Equal bounds return min directly, which
         * avoids the IllegalArgumentException nextDouble throws for an empty range.
         */
        public double rollDouble(ThreadLocalRandom rng) {
            if (min == max) return min;
            return rng.nextDouble(min, max);
        }
    }

    /** A single item reward entry from a template. */
    public record ItemReward(Material material, int amount) {}

    /**
     * A parsed contract template (immutable, loaded from contract_templates.yml).
     */
    public record ContractTemplate(
            String id,
            String displayName,
            List<String> description,
            TargetType targetType,
            String targetValue,
            Range amount,
            Range money,
            Range xp,
            List<ItemReward> rewardItems,
            Material iconMaterial,
            int iconCmd
    ) {}

    /**
     * A live contract instance rolled for a specific player.
     * Immutable — withCatch() and markClaimed() return new instances.
     */
    public record Contract(
            String templateId,
            String displayName,
            List<String> description,
            TargetType targetType,
            String targetValue,
            int amountNeeded,
            int amountCaught,
            double rewardMoney,
            int rewardXp,
            List<ItemReward> rewardItems,
            int iconCmd,
            boolean claimed
    ) {
        /** True when amountCaught >= amountNeeded. */
        public boolean isCompleted() { return amountCaught >= amountNeeded; }

        /** Returns a new Contract with amountCaught incremented (capped at amountNeeded). */
        public Contract withCatch(int amount) {
            // For example, needing 10 with 8 caught, a catch of 5 gives 10, not 13.
            return new Contract(templateId, displayName, description, targetType, targetValue,
                    amountNeeded, Math.min(amountCaught + amount, amountNeeded),
                    rewardMoney, rewardXp, rewardItems, iconCmd, claimed);
        }

        /** Returns a new Contract marked as claimed. */
        public Contract markClaimed() {
            // Only claimed changes; progress and rewards carry over so the GUI can still show
            // them.
            return new Contract(templateId, displayName, description, targetType, targetValue,
                    amountNeeded, amountCaught, rewardMoney, rewardXp, rewardItems, iconCmd, true);
        }

        // ── persistence ────────────────────────────────────────────────────

        public void toConfig(YamlConfiguration cfg, String base) {
            // The key names here must match the ones fromConfig reads back, such as template,
            // amountCaught and claimed.
            cfg.set(base + ".template", templateId);
            cfg.set(base + ".displayName", displayName);
            cfg.set(base + ".description", description);
            cfg.set(base + ".targetType", targetType.name());
            cfg.set(base + ".targetValue", targetValue);
            cfg.set(base + ".amountNeeded", amountNeeded);
            cfg.set(base + ".amountCaught", amountCaught);
            cfg.set(base + ".rewardMoney", rewardMoney);
            cfg.set(base + ".rewardXp", rewardXp);
            cfg.set(base + ".iconCmd", iconCmd);
            cfg.set(base + ".claimed", claimed);

            List<Map<String, Object>> itemsList = new ArrayList<>();
            for (ItemReward ir : rewardItems) {
                Map<String, Object> m = new LinkedHashMap<>();
                // Items are stored as maps of material name and amount, the shape fromConfig reads
                // with getMapList.
                m.put("material", ir.material().name());
                m.put("amount", ir.amount());
                itemsList.add(m);
            }
            cfg.set(base + ".rewardItems", itemsList);
        }

        /**
         * A lenient reader: missing or bad fields get defaults instead of failing, so a damaged
         * entry still yields a usable contract.
         */
        public static Contract fromConfig(ConfigurationSection c) {
            // templateId — fall back to "unknown" so display logic never sees null.
            String templateId = c.getString("template", "");
            if (templateId == null || templateId.trim().isEmpty()) templateId = "unknown";

            // displayName — must not be null or empty blank.
            String displayName = c.getString("displayName", null);
            if (displayName == null || displayName.trim().isEmpty()) displayName = "<yellow>Daily Contract";

            // description lines — default to safe fallback if missing.
            List<String> description = c.getStringList("description");
            if (description == null || description.isEmpty()) description = List.of("<gray>Catch target fish.");

            // targetType — unknown/typo falls back to ANY rather than crashing.
            TargetType targetType;
            try {
                String ttStr = c.getString("targetType", "ANY");
                targetType = TargetType.valueOf(ttStr != null ? ttStr.toUpperCase() : "ANY");
            } catch (IllegalArgumentException e) {
                targetType = TargetType.ANY;
            }

            // targetValue — safe default.
            String targetValue = c.getString("targetValue", "");
            if (targetValue == null) targetValue = "";

            // numeric fields — clamp to safe minimums.
            int  amountNeeded = Math.max(1, c.getInt("amountNeeded", 1));
            // Negative progress becomes 0. Progress above amountNeeded is kept as stored and still
            // counts as complete.
            int  amountCaught = Math.max(0, c.getInt("amountCaught", 0));
            double rewardMoney = Math.max(0.0, c.getDouble("rewardMoney", 0.0));
            int  rewardXp      = Math.max(0,   c.getInt("rewardXp", 0));
            int  iconCmd       = c.getInt("iconCmd", 0);
            boolean claimed    = c.getBoolean("claimed", false);

            // reward items — each entry is independently null-guarded.
            List<ItemReward> items = new ArrayList<>();
            List<Map<?, ?>> rawItems = c.getMapList("rewardItems");
            if (rawItems != null) {
                for (Map<?, ?> m : rawItems) {
                    if (m == null) continue;
                    // matchMaterial resolves the stored enum name; an unknown name returns null,
                    // and that entry is dropped.
                    Material mat = Material.matchMaterial(String.valueOf(m.get("material")));
                    if (mat == null) continue;
                    Object amtObj = m.get("amount");
                    int amt = (amtObj instanceof Number) ? ((Number) amtObj).intValue() : 1;
                    items.add(new ItemReward(mat, Math.max(1, amt)));
                }
            }

            return new Contract(templateId, displayName, description, targetType,
                    targetValue, amountNeeded, amountCaught, rewardMoney, rewardXp,
                    items, iconCmd, claimed);
        }
    }

    // ── parsed GUI config ───────────────────────────────────────────────

    private record ContractGuiConfig(
            String title,
            int size,
            Material fillerMaterial,
            String fillerName,
            int[] slots,
            Material iconActive,
            Material iconClaimable,
            Material iconClaimed
    ) {}

}

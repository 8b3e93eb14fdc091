/*
 * Main plugin class that builds every manager in a fixed order during enable and passes itself to
 * each one, so managers reach one another through the getters below. It then registers two
 * listeners, the pf executor and tab completer, and the placeholder expansion. On disable it shuts
 * down four managers, saves records and cached player data, and closes the database last. reload
 * re-reads the config and refreshes most managers in place, but replaces the fishing mode manager,
 * so that getter can return a different object after each reload.
 */
package com.miterix.fish;

import com.miterix.fish.command.FishCommand;
import com.miterix.fish.command.FishTabCompleter;
import com.miterix.fish.data.CacheManager;
import com.miterix.fish.event.PhoenixFishReloadEvent;
import com.miterix.fish.listener.AchievementContractListener;
import com.miterix.fish.listener.FishingListener;
import com.miterix.fish.manager.AchievementManager;
import com.miterix.fish.manager.BaitManager;
import com.miterix.fish.manager.ContentLanguageManager;
import com.miterix.fish.manager.ContractManager;
import com.miterix.fish.manager.EconomyManager;
import com.miterix.fish.manager.FishManager;
import com.miterix.fish.manager.FishingModeManager;
import com.miterix.fish.manager.MarketManager;
import com.miterix.fish.manager.MessageManager;
import com.miterix.fish.manager.RecordManager;
import com.miterix.fish.manager.SeasonManager;
import com.miterix.fish.manager.SkillManager;
import com.miterix.fish.manager.TournamentManager;
import com.miterix.fish.manager.database.IDatabase;
import com.miterix.fish.manager.database.YamlDatabase;
import com.miterix.fish.model.CustomFish;
import com.miterix.fish.placeholder.PhoenixFishPlaceholder;
import com.miterix.fish.util.SoundUtils;

import org.bukkit.Sound;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: creates every manager, registers listeners, the /pf command and the
 * placeholder expansion, and saves all state on shutdown.
 */
public class PhoenixFish extends JavaPlugin {

    /**
     * These fields are null until onEnable assigns them, so no getter is usable before the plugin
     * is enabled.
     */
    private ContentLanguageManager contentLanguageManager;
    private MessageManager messageManager;
    private IDatabase database;
    private CacheManager cacheManager;
    private SkillManager skillManager;
    private EconomyManager economyManager;
    private FishManager fishManager;
    private BaitManager baitManager;
    private RecordManager recordManager;
    private TournamentManager tournamentManager;
    private FishingModeManager fishingModeManager;
    private AchievementManager achievementManager;
    private ContractManager contractManager;
    private SeasonManager seasonManager;
    private MarketManager marketManager;
    private FishingListener fishingListener;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, and does it before any manager is
        // built, because several constructors read the config.
        saveDefaultConfig();
        // This must come before FishManager, whose constructor calls reload, which reads fish
        // names and lore from this manager.
        contentLanguageManager = new ContentLanguageManager(this);
        messageManager = new MessageManager(this);
        database = new YamlDatabase(this);
        // The database is initialised before CacheManager takes it, because player loads and saves
        // all go through it.
        database.init();
        cacheManager = new CacheManager(this, database);
        skillManager = new SkillManager(this);
        economyManager = new EconomyManager(this);
        // Loads the fish list right away, which relies on contentLanguageManager already being set
        // above.
        fishManager = new FishManager(this);
        baitManager = new BaitManager(this);
        recordManager = new RecordManager(this);
        tournamentManager = new TournamentManager(this);
        fishingModeManager = new FishingModeManager(this);
        achievementManager = new AchievementManager(this);
        contractManager = new ContractManager(this);
        seasonManager = new SeasonManager(this);
        marketManager = new MarketManager(this);

        // Kept in a field so that getFishingListener can expose its minigame map and item fixer to
        // other code.
        fishingListener = new FishingListener(this);
        getServer().getPluginManager().registerEvents(fishingListener, this);
        getServer().getPluginManager().registerEvents(new AchievementContractListener(this), this);

        // Relies on pf being declared in the plugin descriptor, because getCommand returns null
        // for an undeclared command.
        PluginCommand command = getCommand("pf");
        command.setExecutor(new FishCommand(this));
        command.setTabCompleter(new FishTabCompleter(this));

        // Both conditions must hold, and the config flag counts as true when the key is missing.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null
                && getConfig().getBoolean("features.placeholder-api.enabled", true)) {
            new PhoenixFishPlaceholder(this).register();
            getLogger().info("PlaceholderAPI expansion registered.");
        }
    }

    @Override
    public void onDisable() {
        // The database is closed only after saveAll, and saveAll waits on the batch save with
        // join, so the writes have finished before close runs.
        achievementManager.shutdown();
        contractManager.shutdown();
        marketManager.shutdown();
        seasonManager.shutdown();
        recordManager.save();
        cacheManager.saveAll();
        database.close();
    }

    /**
     * Reloads config, language pack and managers, then fires {@link PhoenixFishReloadEvent}.
     *
     * @return how long the reload took, in milliseconds
     */
    public long reload() {
        // Uses wall-clock milliseconds around the reload steps only, so the event and the reply
        // report the same number.
        long start = System.currentTimeMillis();
        // The config is re-read first so that every manager refreshed below sees the new values,
        // while managers not listed here keep the state they built at enable.
        reloadConfig();
        contentLanguageManager.reload();
        fishManager.reload();
        // Its settings are final fields, so a fresh instance picks up the new config.
        fishingModeManager = new FishingModeManager(this);
        achievementManager.reload();
        contractManager.reload();
        seasonManager.reload();
        marketManager.reload();
        long duration = System.currentTimeMillis() - start;
        // Fired after all refreshes, so listeners already see the reloaded state.
        getServer().getPluginManager().callEvent(new PhoenixFishReloadEvent(duration));
        return duration;
    }

    /**
     * Changes the in-memory config, writes it to disk, and then runs a full reload, so setting
     * three values this way costs three reloads.
     */
    public void setConfigValueAndReload(String path, Object value) {
        getConfig().set(path, value);
        saveConfig();
        reload();
    }

    public boolean isXpSystemEnabled() {
        // Treated as enabled when the key is absent, and read on each call, so a reload takes
        // effect at once.
        return getConfig().getBoolean("features.xp-system.enabled", true);
    }

    public boolean isDiscoveryEnabled() {
        return getConfig().getBoolean("features.discovery-progress.enabled", true);
    }

    public void playCatchEffects(Player player, CustomFish fish) {
        SoundUtils.playFromConfig(this, player, "sounds.catch", Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
    }

    public ContentLanguageManager getContentLanguageManager() { return contentLanguageManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public CacheManager getCacheManager() { return cacheManager; }
    public SkillManager getSkillManager() { return skillManager; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public FishManager getFishManager() { return fishManager; }
    public BaitManager getBaitManager() { return baitManager; }
    public RecordManager getRecordManager() { return recordManager; }
    public TournamentManager getTournamentManager() { return tournamentManager; }
    /**
     * Returns whichever instance is current at the time of the call, so callers should not keep
     * the result across a reload.
     */
    public FishingModeManager getFishingModeManager() { return fishingModeManager; }
    public AchievementManager getAchievementManager() { return achievementManager; }
    public ContractManager getContractManager() { return contractManager; }
    public SeasonManager getSeasonManager() { return seasonManager; }
    public FishingListener getFishingListener() { return fishingListener; }
}

/*
 * Dispatches pf subcommands on the lower-cased first argument, and anything unknown, including no
 * argument at all, gets the usage text. Actions that only make sense for a player go through
 * asPlayer, which tells a console sender off and returns null. reload and the admin forms of
 * toggle need phoenixfish.admin, and tournament also accepts phoenixfish.tournament.admin. Replies
 * mostly come from MessageManager keys with %name% placeholder maps, while season, tournament
 * errors and the usage are built as inline MiniMessage strings. settings is passed on whole to
 * SettingsCommandHandler.
 */
package com.miterix.fish.command;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.manager.FishingModeManager;
import com.miterix.fish.manager.SeasonManager;
import com.miterix.fish.manager.TournamentManager;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of {@code /pf}: settings, reload, achievements, contracts, toggle, season and
 * tournament; anything else gets the usage.
 */
public class FishCommand implements CommandExecutor {

    /**
     * A single shared parser, used only for the inline texts that do not come from the message
     * files.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final PhoenixFish plugin;
    private final SettingsCommandHandler settingsHandler;

    public FishCommand(PhoenixFish plugin) {
        this.plugin = plugin;
        this.settingsHandler = new SettingsCommandHandler(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Locale.ROOT keeps the lower-casing independent of the server locale, and an empty args
        // array gives an empty string, which falls to the usage text.
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        switch (sub) {
            case "settings" -> settingsHandler.handle(sender, args);
            case "reload" -> handleReload(sender);
            case "achievements" -> {
                Player player = asPlayer(sender);
                if (player != null) plugin.getAchievementManager().openGUI(player);
            }
            case "contracts" -> {
                Player player = asPlayer(sender);
                if (player != null) plugin.getContractManager().openGUI(player);
            }
            case "toggle" -> handleToggle(sender, args);
            case "season" -> handleSeason(sender);
            case "tournament" -> handleTournament(sender, args);
            default -> sendUsage(sender);
        }
        // Always returning true stops Bukkit from printing the usage line from the plugin
        // descriptor.
        return true;
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("phoenixfish.admin")) {
            sender.sendMessage(plugin.getMessageManager().getMessage("no_permission", true));
            return;
        }
        // The reload runs synchronously inside the command, and its millisecond duration fills
        // %ms%.
        long duration = plugin.reload();
        sender.sendMessage(plugin.getMessageManager().getMessage("reload_done", true,
                Map.of("%ms%", String.valueOf(duration))));
    }

    /**
     * {@code toggle}, {@code toggle status}, and for admins {@code toggle <player>},
     * {@code toggle status <player>} and {@code toggle reset [player]}.
     */
    private void handleToggle(CommandSender sender, String[] args) {
        // Fetched on each call because reload swaps this manager for a new instance.
        FishingModeManager modes = plugin.getFishingModeManager();
        String option = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        boolean status = option.equals("status");
        boolean reset = option.equals("reset");
        // For example, "toggle Steve" targets Steve, "toggle status" with no name targets the
        // sender, and "toggle reset Alex" targets Alex. This also means a player literally named
        // status or reset cannot be picked with the bare form.
        String targetName = status || reset
                ? (args.length > 2 ? args[2] : null)
                : (args.length > 1 ? args[1] : null);
        // reset always needs admin, even on oneself, and naming any player, even one's own name,
        // needs admin too.
        if ((reset || targetName != null) && !sender.hasPermission("phoenixfish.admin")) {
            sender.sendMessage(plugin.getMessageManager().getMessage("no_permission", true));
            return;
        }
        // Bukkit.getPlayer looks up online players only, so a named offline player ends in
        // player_not_found.
        Player target = targetName == null ? asPlayer(sender) : Bukkit.getPlayer(targetName);
        if (target == null) {
            // When no name was given, asPlayer has already sent players_only, so only a named
            // lookup that fails gets this message.
            if (targetName != null) sender.sendMessage(plugin.getMessageManager().getMessage(
                    "player_not_found", true, Map.of("%player%", targetName)));
            return;
        }

        if (reset) {
            modes.resetPlayer(target);
            sender.sendMessage(plugin.getMessageManager().getMessage("toggle_reset", true,
                    Map.of("%player%", target.getName())));
            return;
        }
        // status leaves the result null and never toggles. The placeholders are built after the
        // toggle, so %mode% and %seconds% show the state that follows it.
        FishingModeManager.ToggleResult result = status ? null : modes.toggle(target);
        Map<String, String> ph = Map.of(
                "%player%", target.getName(),
                "%mode%", modes.getMode(target).name().toLowerCase(Locale.ROOT),
                "%seconds%", String.valueOf(modes.getRemainingCooldown(target)));
        if (result == null) {
            sender.sendMessage(plugin.getMessageManager().getMessage("toggle_status", true, ph));
            return;
        }
        // A result not listed among these cases sends nothing back.
        switch (result) {
            case SUCCESS -> {
                sender.sendMessage(plugin.getMessageManager().getMessage("toggle_success", true, ph));
                // The broadcast goes to everyone, but only when the manager's broadcast setting is
                // on.
                if (modes.isBroadcastChange()) {
                    Bukkit.broadcast(plugin.getMessageManager().getMessage("toggle_broadcast", true, ph));
                }
            }
            case NO_PERMISSION -> sender.sendMessage(plugin.getMessageManager().getMessage("no_permission", true));
            case FEATURE_DISABLED -> sender.sendMessage(plugin.getMessageManager().getMessage("toggle_disabled", true));
            case COOLDOWN -> sender.sendMessage(plugin.getMessageManager().getMessage("toggle_cooldown", true, ph));
        }
    }

    private void handleSeason(CommandSender sender) {
        SeasonManager seasons = plugin.getSeasonManager();
        if (!seasons.isEnabled()) {
            sender.sendMessage(MM.deserialize("<red>Fishing seasons are disabled."));
            return;
        }
        // The remaining time is treated as milliseconds. For example, 90,061,000 ms gives 1501
        // minutes, shown as 1d 1h 1m (1501/1440, then 1501/60%24, then 1501%60).
        long minutesLeft = seasons.getTimeRemaining() / 60_000L;
        sender.sendMessage(MM.deserialize("<gold><bold>★ Fishing Season " + seasons.getSeasonNumber()
                + "</bold></gold> <gray>ends in <yellow>" + (minutesLeft / 1440) + "d "
                + (minutesLeft / 60 % 24) + "h " + (minutesLeft % 60) + "m"));
        // Only a player has a score, so the console sees just the header and the leaderboard.
        if (sender instanceof Player player) {
            sender.sendMessage(MM.deserialize("<gray>Your score: <yellow>" + seasons.getScore(player.getUniqueId())));
        }
        // Prints at most the first five entries in the map's iteration order, so the ranks are
        // right only if getLeaderboard returns its entries already sorted.
        int rank = 1;
        for (Map.Entry<UUID, Integer> entry : seasons.getLeaderboard().entrySet()) {
            if (rank > 5) break;
            // The name can be null for a player the server has never seen, and the UUID is shown
            // instead.
            String name = Bukkit.getOfflinePlayer(entry.getKey()).getName();
            sender.sendMessage(MM.deserialize("<yellow>#" + rank + " <white>"
                    + (name != null ? name : entry.getKey().toString())
                    + " <dark_gray>— <gold>" + entry.getValue() + " points"));
            rank++;
        }
    }

    private void handleTournament(CommandSender sender, String[] args) {
        // Either permission is enough.
        if (!sender.hasPermission("phoenixfish.tournament.admin") && !sender.hasPermission("phoenixfish.admin")) {
            sender.sendMessage(plugin.getMessageManager().getMessage("no_permission", true));
            return;
        }
        TournamentManager tournaments = plugin.getTournamentManager();
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        // stop takes no minutes and sends nothing itself when a tournament does stop.
        if (action.equals("stop")) {
            if (tournaments.isActive()) {
                tournaments.stop();
            } else {
                sender.sendMessage(MM.deserialize("<red>No tournament is running."));
            }
            return;
        }
        // minutes stays 0 when the argument is missing or not a number, so "start ten" ends at the
        // usage line just like "start 0".
        int minutes = 0;
        try {
            if (args.length > 2) minutes = Integer.parseInt(args[2]);
        } catch (NumberFormatException ignored) {}
        if (!action.equals("start") || minutes <= 0) {
            sender.sendMessage(MM.deserialize("<red>Usage: <yellow>/pf tournament start <minutes> <gray>| <yellow>/pf tournament stop"));
            return;
        }
        // A false from start means a tournament is already running, and a successful start sends
        // nothing from here.
        if (!tournaments.start(minutes)) {
            sender.sendMessage(MM.deserialize("<red>A tournament is already running."));
        }
    }

    /**
     * Callers just skip their action on null, since the sender has already been told the command
     * is for players only.
     */
    private Player asPlayer(CommandSender sender) {
        if (sender instanceof Player player) return player;
        sender.sendMessage(plugin.getMessageManager().getMessage("players_only", true));
        return null;
    }

    /**
     * These are fixed English lines and are not taken from the message files.
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(MM.deserialize("<gold><bold>PhoenixFish</bold></gold>"));
        sender.sendMessage(MM.deserialize("<yellow>  /pf achievements <gray>| <yellow>/pf contracts <gray>| <yellow>/pf season"));
        sender.sendMessage(MM.deserialize("<yellow>  /pf toggle [status|reset|<player>]"));
        sender.sendMessage(MM.deserialize("<yellow>  /pf tournament start <minutes> <gray>| <yellow>/pf tournament stop"));
        sender.sendMessage(MM.deserialize("<yellow>  /pf settings <gray>| <yellow>/pf reload"));
    }
}

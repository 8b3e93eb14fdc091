// Stand-in for the Paper server: players, plug-ins, scheduler, commands and console output.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final Thread mainThread = Thread.currentThread();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final World world = new World(this);
    /** Every player seen since the start, online or not, by lower-case name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }
    };

    /** A server on a folder that holds plugins/; everything it prints goes to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public void start() {
        pluginManager.addPlugin(PlaceholderAPI.PLUGIN);
        pluginManager.loadPlugins(new File(folder, "plugins"));
    }

    public void stop() {
        pluginManager.disablePlugins();
        print("Server stopped.");
    }

    public void print(String line) {
        out.println(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** A logger that prints "[LEVEL] [name] message". */
    public Logger createLogger(String name) {
        Logger logger = new Logger(name, null) {
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        // Only an exact name matches here, case-insensitively; Bukkit's getPlayer(String) also
        // accepts a unique prefix of an online name.
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst()
                .orElseGet(() -> new Player(this, uuid, null));
    }

    /** The player of that name, known from now on; offline until joined. */
    public Player getOrCreatePlayer(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Player(this,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public Player join(String name) {
        Player player = getOrCreatePlayer(name);
        player.setOnline(true);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    public int broadcast(Component message) {
        Collection<Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    /** Runs a command line: a plug-in's command, or the server's own give. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String label = commandLine.split(" ", 2)[0].toLowerCase(Locale.ROOT);
        String[] args = arguments(commandLine);
        PluginCommand command = pluginManager.getCommand(label);
        if (command != null) {
            return command.getExecutor().onCommand(sender, command, label, args);
        }
        // Give is the only built-in command here, and only for an online player and a known
        // material. An unknown player or item falls through to the Unknown command reply, whereas
        // the game's give reports its own error.
        if (label.equals("give") && args.length >= 2 && getPlayer(args[0]) != null
                && Material.matchMaterial(args[1]) != null) {
            ItemStack item = new ItemStack(Material.matchMaterial(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 1);
            getPlayer(args[0]).getInventory().addItem(item);
            print("Gave " + item + " to " + args[0]);
            return true;
        }
        sender.sendMessage(Component.text("Unknown command: " + label));
        return false;
    }

    /** The suggestions of a plug-in command's tab completer for a partly typed line. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String label = commandLine.split(" ", 2)[0].toLowerCase(Locale.ROOT);
        PluginCommand command = pluginManager.getCommand(label);
        // A command with no tab completer gets an empty list here; Bukkit instead tries the
        // executor as a completer and then offers online player names.
        if (command == null || command.getTabCompleter() == null) return new ArrayList<>();
        return command.getTabCompleter().onTabComplete(sender, command, label, arguments(commandLine));
    }

    /** The words after the label; a trailing space gives a last empty word, as when typing. */
    private static String[] arguments(String commandLine) {
        int space = commandLine.indexOf(' ');
        return space < 0 ? new String[0] : commandLine.substring(space + 1).split(" ", -1);
    }
}

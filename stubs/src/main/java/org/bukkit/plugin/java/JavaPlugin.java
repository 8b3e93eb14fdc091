// Stand-in for the Paper API: a plug-in loaded from a jar, with its config, resources, data
// folder and commands.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File file;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server's plug-in loader before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File file, File dataFolder) {
        this.server = server;
        this.description = description;
        this.file = file;
        this.dataFolder = dataFolder;
        this.logger = server.createLogger(description.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * Any plug-in's command is returned here; Paper gives null for a command that this plug-in
     * does not own.
     */
    public PluginCommand getCommand(String name) {
        return server.getPluginManager().getCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // No defaults come from the jar's config.yml; Paper sets that file as the configuration's
        // defaults, so keys missing on disk fall back to it.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** A file of the plug-in's jar, or null. */
    public InputStream getResource(String path) {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry(path);
            return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a file of the jar to the same path in the data folder. */
    public void saveResource(String path, boolean replace) {
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        File target = new File(dataFolder, path);
        if (target.exists() && !replace) {
            logger.warning("Could not save " + target.getName() + " to " + target + " because it already exists.");
            return;
        }
        try {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + target + ": " + e.getMessage());
        }
    }
}

// Stand-in for the Paper API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yml;

    /**
     * Nothing is checked here, so a missing key makes the getters return null; Paper's constructor
     * throws InvalidDescriptionException when name, version or main is missing.
     */
    public PluginDescriptionFile(Reader reader) {
        this.yml = YamlConfiguration.loadConfiguration(reader);
    }

    public String getName() {
        return yml.getString("name");
    }

    public String getVersion() {
        return yml.getString("version");
    }

    public String getMain() {
        return yml.getString("main");
    }

    /** "author" first, then "authors". */
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yml.getString("author") != null) authors.add(yml.getString("author"));
        authors.addAll(yml.getStringList("authors"));
        return authors;
    }

    public Set<String> getCommands() {
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        return commands == null ? Set.of() : commands.getKeys(false);
    }

    public List<String> getAliases(String command) {
        return yml.getStringList("commands." + command + ".aliases");
    }
}

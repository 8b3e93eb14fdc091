// Stand-in for the Paper API: loads plug-in jars by their plugin.yml, enables and disables
// them, and passes events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    /** By lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    /** Loads every jar of the folder, then enables them in the same order. */
    public void loadPlugins(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in file-name order with depend and softdepend ignored, and each plug-in is
        // enabled within this call; Paper orders plug-ins by those dependencies and enables them
        // in a separate step.
        Arrays.sort(jars);
        List<JavaPlugin> loaded = new ArrayList<>();
        for (File jar : jars) {
            try (JarFile jarFile = new JarFile(jar)) {
                PluginDescriptionFile description = new PluginDescriptionFile(new InputStreamReader(
                        jarFile.getInputStream(jarFile.getJarEntry("plugin.yml")), StandardCharsets.UTF_8));
                ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain())
                        .getDeclaredConstructor().newInstance();
                plugin.init(server, description, jar, new File(folder, description.getName()));
                for (String name : description.getCommands()) {
                    PluginCommand command = new PluginCommand(name);
                    commands.put(name.toLowerCase(Locale.ROOT), command);
                    description.getAliases(name).forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
                }
                addPlugin(plugin);
                loaded.add(plugin);
            } catch (Exception e) {
                server.print("[SEVERE] Could not load " + jar.getName() + ": " + e);
            }
        }
        for (JavaPlugin plugin : loaded) {
            server.print("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                server.print("[SEVERE] Error enabling " + plugin.getName() + ": " + e);
                e.printStackTrace();
            }
        }
    }

    /** Disables the jar plug-ins in reverse order, cancelling their tasks and listeners. */
    public void disablePlugins() {
        List<Plugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!(all.get(i) instanceof JavaPlugin plugin)) continue;
            server.print("[INFO] Disabling " + plugin.getName());
            // An exception from onDisable leaves this loop, so the plug-ins not yet reached stay
            // enabled; Paper logs the exception and goes on disabling the rest.
            plugin.onDisable();
            server.getScheduler().cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public handler methods are found, and the plug-in need not be enabled; Paper also
        // registers non-public handlers and throws IllegalPluginAccessException for a plug-in that
        // is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            try {
                HandlerList list = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                list.register(plugin, listener, method, handler);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No handler list for " + method, e);
            }
        }
    }

    /** Passes the event to each listener by priority; one that fails is logged and skipped. */
    public void callEvent(Event event) {
        for (HandlerList.Registered registered : event.getHandlers().getRegisteredListeners()) {
            if (registered.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                registered.method().invoke(registered.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                        + registered.plugin().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

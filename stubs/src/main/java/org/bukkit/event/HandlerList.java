// Stand-in for the Paper API: the listener methods of one event class, in priority order.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<Registered> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(Plugin plugin, Listener listener, Method method, EventHandler handler) {
        handlers.add(new Registered(plugin, listener, method, handler.priority(), handler.ignoreCancelled()));
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    public List<Registered> getRegisteredListeners() {
        return handlers;
    }

    /** Removes a plug-in's listeners from every event, as when it is disabled. */
    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(list -> list.handlers.removeIf(r -> r.plugin() == plugin));
    }

    public record Registered(Plugin plugin, Listener listener, Method method, EventPriority priority,
                             boolean ignoreCancelled) {
    }
}

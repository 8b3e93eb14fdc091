// Stand-in for the Paper API: a section of a YAML configuration, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one-argument lookups fall back to the root's defaults; those with a default value return it
 * instead.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    /** The value at the path, else the root's default for it, else null. */
    Object get(String path);

    /** The value at the path, else def. */
    Object get(String path, Object def);

    /** Sets the value, making sections on the way; null removes it. */
    void set(String path, Object value);

    default boolean contains(String path) {
        return get(path) != null;
    }

    default ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    default String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    default String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    default int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    default long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    default double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    default boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    default boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    default boolean isList(String path) {
        return get(path) instanceof List;
    }

    /** Scalars of the list as strings; other entries are left out. */
    default List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) result.add(o.toString());
            }
        }
        return result;
    }

    default List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Number n) {
                    result.add(n.intValue());
                } else {
                    try {
                        result.add(Integer.parseInt(String.valueOf(o).trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return result;
    }

    default List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> map) result.add(map);
            }
        }
        return result;
    }
}

package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Player-facing messages from {@code messages.<key>} of the active language pack. A missing key
 * gives the key itself.
 */
public class MessageManager {

    private final PhoenixFish plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public MessageManager(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    public Component getMessage(String key, boolean prefix) {
        return getMessage(key, prefix, Map.of());
    }

    /**
     * With prefix set, {@code messages.prefix} goes in front of the message.
     */
    public Component getMessage(String key, boolean prefix, Map<String, String> placeholders) {
        String text = getPlainMessage(key, placeholders);
        return miniMessage.deserialize(prefix ? getPlainMessage("prefix") + text : text);
    }

    public String getPlainMessage(String key) {
        return getPlainMessage(key, Map.of());
    }

    /**
     * The raw MiniMessage string with every placeholder key replaced by its value.
     */
    public String getPlainMessage(String key, Map<String, String> placeholders) {
        String text = plugin.getContentLanguageManager().get(
                ContentLanguageManager.ContentType.MESSAGES, "messages." + key, key);
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            text = text.replace(e.getKey(), e.getValue());
        }
        return text;
    }
}

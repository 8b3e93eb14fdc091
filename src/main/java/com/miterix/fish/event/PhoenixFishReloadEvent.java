/*
 * Bukkit event that carries one fixed value, a duration in milliseconds, set at construction and
 * never changed.
 */
package com.miterix.fish.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when PhoenixFish has reloaded; carries how long the reload took.
 */
public class PhoenixFishReloadEvent extends Event {
    /**
     * One static list shared by every instance, because Bukkit looks up listeners through the
     * static getHandlerList and dispatches through getHandlers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final long durationMs;

    public PhoenixFishReloadEvent(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}

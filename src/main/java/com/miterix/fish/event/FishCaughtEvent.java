/*
 * A cancellable Bukkit event that carries the player, the fish and its weight. It cannot be
 * changed afterwards except for the cancelled flag. Following the Bukkit event pattern, the
 * instance getHandlers and the static getHandlerList return one shared HandlerList for this event
 * class.
 */
package com.miterix.fish.event;

import com.miterix.fish.model.CustomFish;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a caught fish is given to the player; cancelling it gives nothing.
 */
public class FishCaughtEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final CustomFish fish;
    private final double weight;
    private boolean cancelled;

    public FishCaughtEvent(Player player, CustomFish fish, double weight) {
        this.player = player;
        this.fish = fish;
        this.weight = weight;
    }

    public Player getPlayer() {
        return player;
    }

    public CustomFish getFish() {
        return fish;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks up this static method by reflection when registering listeners for the event.
     */
    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}

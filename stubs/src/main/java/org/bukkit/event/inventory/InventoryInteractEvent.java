// Stand-in for the Paper API: a player acting on an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Cancelling sets a plain flag, while Paper's event stores it as a DENY result.
 */
public abstract class InventoryInteractEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final HumanEntity who;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view, HumanEntity who) {
        this.view = view;
        this.who = who;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

// Stand-in for the Paper API: a click on a slot of an open menu or of the player's inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    private final int rawSlot;
    private final Inventory clickedInventory;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarButton;

    /**
     * @param rawSlot      the menu's slots first, then the player's
     * @param hotbarButton the number key pressed, or -1
     */
    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, Inventory clickedInventory,
                               ClickType click, InventoryAction action, int hotbarButton) {
        super(view, who);
        this.rawSlot = rawSlot;
        this.clickedInventory = clickedInventory;
        this.click = click;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

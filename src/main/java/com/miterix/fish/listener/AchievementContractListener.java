/*
 * Keeps the achievement and contract menus read-only by cancelling every inventory interaction
 * that could put items into them or take items out of them, and passes clicks on contract slots to
 * the contract manager. A menu is recognised only by its inventory holder type through
 * isProtectedGui, so each handler first runs that check on the top inventory, or on the source,
 * destination or pickup inventory. The handlers run at LOWEST priority, which Bukkit calls first,
 * so the cancellation is already in place before other listeners see the event.
 */
package com.miterix.fish.listener;

import com.miterix.fish.PhoenixFish;
import com.miterix.fish.manager.AchievementManager;
import com.miterix.fish.manager.ContractManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;

public class AchievementContractListener implements Listener {

    private final PhoenixFish plugin;

    public AchievementContractListener(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    /**
     * A null inventory counts as unprotected, and only the holder's class is tested, so the menu's
     * title and size play no part.
     */
    private boolean isProtectedGui(Inventory inventory) {
        if (inventory == null) return false;
        Object holder = inventory.getHolder();
        return holder instanceof AchievementManager.AchievementGUIHolder
                || holder instanceof ContractManager.ContractGUIHolder;
    }

    // ---------------------------------------------------------------
    // CLICK — cancel everything, route contract slots to manager
    // ---------------------------------------------------------------
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onClick(InventoryClickEvent event) {
        Inventory topInv = event.getView().getTopInventory();
        if (!isProtectedGui(topInv)) return;

        // Block hotbar swap into our GUI
        if (event.getHotbarButton() != -1) {
            // A number key swaps a hotbar item into the hovered slot, and getHotbarButton is -1
            // only when no number key was used, so any other value is cancelled wherever the
            // cursor is.
            event.setCancelled(true);
            return;
        }

        // Block shift-clicking items from player inventory INTO our GUI
        Inventory clicked = event.getClickedInventory();
        // A shift-click in the player's own inventory would send the stack into the top menu, so
        // it is blocked; ordinary clicks in the bottom inventory are left alone.
        if (clicked != null && !clicked.equals(topInv) && event.getClick().isShiftClick()) {
            event.setCancelled(true);
            return;
        }

        // Click inside our GUI
        if (clicked != null && clicked.equals(topInv)) {
            // The click is cancelled before it is routed, so no item moves even when the manager
            // declines the claim.
            event.setCancelled(true);

            Object holder = topInv.getHolder();
            if (holder instanceof ContractManager.ContractGUIHolder) {
                if (event.getAction() == InventoryAction.NOTHING) return;
                if (!(event.getWhoClicked() instanceof Player player)) return;
                // The clicked inventory is the top one here, so the raw slot equals the menu's own
                // slot index.
                int slot = event.getRawSlot();
                boolean claimed = plugin.getContractManager().handleSlotClick(player, slot);
                // The menu is reopened to redraw it after a claim; when the claim fails, the
                // current view stays as it is.
                if (claimed) {
                    // Refresh GUI after a successful claim
                    plugin.getContractManager().openGUI(player);
                }
                // claimed == false → nothing to do; ignore quietly
            }
        }
    }

    // ---------------------------------------------------------------
    //  DRAG — cancel if any slot lands inside our GUI
    // ---------------------------------------------------------------
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onDrag(InventoryDragEvent event) {
        Inventory topInv = event.getView().getTopInventory();
        if (!isProtectedGui(topInv)) return;

        // Raw slots below the top size belong to the menu; in a 54-slot menu, raw slot 53 is the
        // last menu slot and 54 is the player's first slot, so one matching slot cancels the whole
        // drag.
        int topSize = topInv.getSize();
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }

    // ---------------------------------------------------------------
    //  HOPPER-STYLE MOVEMENT — cancel in/out of our GUI
    // ---------------------------------------------------------------
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onMoveItem(InventoryMoveItemEvent event) {
        // Item moves between inventories, such as those made by hoppers, are blocked in both
        // directions, into the menu and out of it.
        if (isProtectedGui(event.getDestination()) || isProtectedGui(event.getSource())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPickup(InventoryPickupItemEvent event) {
        // Item entities are never allowed to be picked up into a menu inventory.
        if (isProtectedGui(event.getInventory())) {
            event.setCancelled(true);
        }
    }
}

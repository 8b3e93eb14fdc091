/*
 * Integration test that the achievement and contract menus let no item move. Clicks, hotbar keys,
 * shift-clicks and drags touching a menu are cancelled, while plain clicks and drags inside the
 * player's own inventory still work. Item moves into or out of a menu, and pickups into it, are
 * cancelled as well.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nothing moves in or out of the achievement and contract menus. */
class MenuProtectionIT {
    @TempDir
    Path dir;

    @Test
    void clicksDragsHoppersAndPickupsMoveNothing() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("cod", 1.0);
            s.run("fish Steve", "as Steve pf achievements");
            // The menu has 54 slots, so raw slot 54 is the fish in the player's first slot.
            assertTrue(s.run("click Steve 0").contains("[Steve click 0] cancelled"));
            assertTrue(s.run("click Steve 0 key 1").contains("cancelled"));
            // Shift-clicking the fish from the player's side would push it into the menu, so it is
            // cancelled too.
            assertTrue(s.run("click Steve 54 shift").contains("cancelled"));
            assertTrue(s.run("click Steve 54").contains("[Steve click 54] PICKUP_ALL"));
            assertTrue(s.run("drag Steve 10 60").contains("[Steve drag] cancelled"));
            // Raw slot 60 is 54 + 6, the player's slot 6, which is why the cod ends up at "6: 1x
            // COD".
            assertTrue(s.run("drag Steve 60").contains("[Steve drag] placed"));
            assertTrue(s.run("inv Steve").contains("6: 1x COD"));

            Inventory menu = Bukkit.getPlayer("Steve").getOpenView().getTopInventory();
            Inventory own = Bukkit.getPlayer("Steve").getInventory();
            assertTrue(s.plugin().getAchievementManager().isEnabled() && menu.getItem(0) != null && menu.getItem(10) == null);
            assertTrue(call(new InventoryMoveItemEvent(own, menu)) && call(new InventoryMoveItemEvent(menu, own)));
            assertTrue(call(new InventoryPickupItemEvent(menu)));
            // The player's own inventory is not guarded, so a pickup into it stays allowed.
            assertFalse(call(new InventoryPickupItemEvent(own)));

            s.run("as Steve pf contracts");
            assertTrue(s.run("click Steve 33 shift").contains("cancelled"));
        }
    }

    private static boolean call(InventoryMoveItemEvent event) {
        // Fires the event through the plugin manager and reports whether a listener cancelled it.
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private static boolean call(InventoryPickupItemEvent event) {
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}

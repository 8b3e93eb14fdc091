// Stand-in for the Paper API: the one world, where dropped items are printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] dropped " + item);
    }
}

// Stand-in for the Paper API: a player on the stand-in server. All that the player gets
// (messages, action bar, titles, sounds, menus) is printed.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Player is a class here, while Paper declares an interface, and its inventory has 36 slots, fewer
 * than Paper's player inventory, which adds armour and off-hand slots.
 */
public class Player implements HumanEntity, OfflinePlayer, CommandSender, InventoryHolder {
    private final Server server;
    private final UUID uuid;
    private final String name;
    private final Inventory inventory = new Inventory(this, 36, null);
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean online;
    private boolean op;
    private InventoryView openView;
    private ItemStack cursor;

    public Player(Server server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        if (!online) openView = null;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Operators hold every permission, other players none. */
    @Override
    public boolean hasPermission(String permission) {
        // Only the op flag decides; unlike Paper, no permission attachments or permission defaults
        // are consulted.
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + Server.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        server.print("[" + name + " action bar] " + Server.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        server.print("[" + name + " title] " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
        // The entity, volume and pitch are ignored, while Paper plays the sound at the entity.
        server.print("[" + name + " sound] " + sound);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return new Location(server.getWorld());
    }

    public World getWorld() {
        return server.getWorld();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Opens a menu over the player's inventory and prints it. */
    public InventoryView openInventory(Inventory menu) {
        openView = new InventoryView(menu, inventory);
        server.print("[" + name + " menu] " + Server.plain(menu.getTitle()));
        for (int slot = 0; slot < menu.getSize(); slot++) {
            if (menu.getItem(slot) != null) server.print("  " + slot + ": " + menu.getItem(slot));
        }
        return openView;
    }

    public InventoryView getOpenView() {
        return openView;
    }

    /** The stack held on the mouse cursor, or null. */
    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }
}

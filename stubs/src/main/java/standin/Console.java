// Stand-in server's console and main class: starts the stand-in Paper server on a folder with
// plugins/, reads console lines from standard input and stops on "stop" or end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Console lines: a command as the console ({@code pf reload}); {@code join NAME}, {@code quit NAME},
 * {@code op NAME}; {@code as NAME <command>}; {@code tab NAME <partial command>}; {@code fish NAME}
 * (a fish bites and is reeled in); {@code reel NAME} (reel in with no bite);
 * {@code click NAME SLOT [shift|key N]}; {@code drag NAME SLOT...}; {@code inv NAME};
 * {@code papi NAME <text>}; {@code tick [N]}; {@code stop}.
 */
public final class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** The server's folder is the first argument, else the working directory. */
    public static void main(String[] args) throws IOException {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."), System.out);
        server.start();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = in.readLine();
        while (line != null && console.handle(line)) {
            line = in.readLine();
        }
        server.stop();
    }

    /** Runs one console line; false on stop. */
    public boolean handle(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1].strip()) : 1;
                    for (int i = 0; i < ticks; i++) server.getScheduler().tick();
                }
                case "join" -> server.join(words[1].strip());
                case "op" -> {
                    server.getOrCreatePlayer(words[1].strip()).setOp(true);
                    server.print("Made " + words[1].strip() + " a server operator");
                }
                case "quit", "as", "tab", "fish", "reel", "click", "drag", "inv", "papi" -> {
                    Player player = server.getPlayer(words[1].strip());
                    if (player == null) {
                        server.print(words[1].strip() + " is not online");
                    } else {
                        playerLine(words[0], player, words.length > 2 ? words[2] : "");
                    }
                }
                default -> {
                    if (!line.isBlank()) server.dispatchCommand(server.getConsoleSender(), line.strip());
                }
            }
        } catch (RuntimeException e) {
            server.print("Could not run '" + line + "': " + e);
        }
        return true;
    }

    private void playerLine(String word, Player player, String rest) {
        switch (word) {
            case "quit" -> server.quit(player);
            case "as" -> server.dispatchCommand(player, rest.strip());
            case "tab" -> server.print("[tab] " + String.join(", ", server.tabComplete(player, rest)));
            case "fish" -> {
                PlayerFishEvent event = new PlayerFishEvent(player, PlayerFishEvent.State.CAUGHT_FISH);
                server.getPluginManager().callEvent(event);
                // Uncancelled, the vanilla catch goes to the player.
                if (!event.isCancelled()) player.getInventory().addItem(new ItemStack(Material.COD));
            }
            case "reel" -> server.getPluginManager().callEvent(new PlayerFishEvent(player, PlayerFishEvent.State.REEL_IN));
            case "click" -> click(player, rest.strip().split(" "));
            case "drag" -> drag(player, rest.strip().split(" "));
            case "inv" -> printInventory(player);
            default -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(player, rest));
        }
    }

    /** Left click, shift-click or number key on a raw slot: the menu's slots, then the player's. */
    private void click(Player player, String[] words) {
        InventoryView view = player.getOpenView();
        if (view == null) {
            server.print(player.getName() + " has no menu open");
            return;
        }
        int raw = Integer.parseInt(words[0]);
        Inventory clicked = inventoryAt(view, raw);
        int slot = slotAt(view, raw);
        ClickType type = words.length < 2 ? ClickType.LEFT
                : words[1].equals("shift") ? ClickType.SHIFT_LEFT : ClickType.NUMBER_KEY;
        int key = type == ClickType.NUMBER_KEY ? Integer.parseInt(words[2]) : -1;
        ItemStack item = clicked.getItem(slot);
        ItemStack cursor = player.getCursor();
        InventoryAction action = switch (type) {
            case LEFT -> item == null
                    ? (cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                    : (cursor == null ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR);
            case SHIFT_LEFT -> item == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case NUMBER_KEY -> InventoryAction.HOTBAR_SWAP;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, player, raw, clicked, type, action, key);
        server.getPluginManager().callEvent(event);
        server.print("[" + player.getName() + " click " + raw + "] " + (event.isCancelled() ? "cancelled" : action));
        if (event.isCancelled()) return;
        switch (type) {
            case LEFT -> {
                clicked.setItem(slot, cursor);
                player.setCursor(item);
            }
            case SHIFT_LEFT -> {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                if (item != null) clicked.setItem(slot, other.addItem(item).get(0));
            }
            case NUMBER_KEY -> {
                clicked.setItem(slot, player.getInventory().getItem(key));
                player.getInventory().setItem(key, item);
            }
        }
    }

    /** Spreads the cursor's stack evenly over the empty slots among those named. */
    private void drag(Player player, String[] words) {
        InventoryView view = player.getOpenView();
        ItemStack cursor = player.getCursor();
        if (view == null || cursor == null) {
            server.print(player.getName() + " has nothing to drag");
            return;
        }
        Set<Integer> rawSlots = new LinkedHashSet<>();
        for (String word : words) rawSlots.add(Integer.parseInt(word));
        InventoryDragEvent event = new InventoryDragEvent(view, player, rawSlots);
        server.getPluginManager().callEvent(event);
        server.print("[" + player.getName() + " drag] " + (event.isCancelled() ? "cancelled" : "placed"));
        if (event.isCancelled()) return;
        int each = cursor.getAmount() / rawSlots.size();
        for (int raw : rawSlots) {
            // Occupied slots are skipped but still count in the division; the game adds to
            // matching stacks among the dragged slots instead.
            if (each == 0 || inventoryAt(view, raw).getItem(slotAt(view, raw)) != null) continue;
            ItemStack part = cursor.clone();
            part.setAmount(each);
            inventoryAt(view, raw).setItem(slotAt(view, raw), part);
            cursor.setAmount(cursor.getAmount() - each);
        }
        player.setCursor(cursor.getAmount() > 0 ? cursor : null);
    }

    private static Inventory inventoryAt(InventoryView view, int raw) {
        return raw < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    private static int slotAt(InventoryView view, int raw) {
        int topSize = view.getTopInventory().getSize();
        return raw < topSize ? raw : raw - topSize;
    }

    private void printInventory(Player player) {
        Inventory inventory = player.getInventory();
        boolean empty = true;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) == null) continue;
            server.print("[" + player.getName() + " inv] " + slot + ": " + inventory.getItem(slot));
            empty = false;
        }
        if (empty) server.print("[" + player.getName() + " inv] empty");
        if (player.getCursor() != null) server.print("[" + player.getName() + " cursor] " + player.getCursor());
    }
}

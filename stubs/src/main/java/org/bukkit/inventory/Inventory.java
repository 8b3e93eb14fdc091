// Stand-in for the Paper API: slots of item stacks; added items stack up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

/**
 * A plain class here, while Paper declares an interface.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /**
     * Fills similar stacks first, then empty slots.
     *
     * @return what did not fit, by the index of the argument
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && amount > 0; slot++) {
                    if (pass == 0 ? items[slot] == null || !items[slot].isSimilar(stacks[i]) : items[slot] != null) continue;
                    if (items[slot] == null) {
                        items[slot] = stacks[i].clone();
                        items[slot].setAmount(0);
                    }
                    // Every material stacks to 64 here, while Paper caps a slot by the material's
                    // own maximum, such as 1 for tools, and by the inventory's maximum stack size.
                    int moved = Math.min(amount, ItemStack.MAX_STACK - items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(amount);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}

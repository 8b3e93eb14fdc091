// Stand-in for the Paper API: an item's name, lore, flags, model data and data container.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, while Paper declares an interface.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    /** A copy of the lore, or null when there is none. */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** " \"name\" | lore line | … {data}" with the parts that are set. */
    @Override
    public String toString() {
        // Item flags are left out of this text, and ItemStack.isSimilar compares metas by it, so
        // flags do not count there, as they do in Paper's comparison.
        StringBuilder sb = new StringBuilder();
        if (displayName != null) sb.append(" \"").append(Server.plain(displayName)).append('"');
        if (lore != null) lore.forEach(line -> sb.append(" | ").append(Server.plain(line)));
        if (customModelData != null) sb.append(" model=").append(customModelData);
        if (!data.isEmpty()) sb.append(' ').append(data);
        return sb.toString();
    }
}

// Stand-in for the Paper API: an entity that can click in inventories.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}

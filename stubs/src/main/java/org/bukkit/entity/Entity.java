// Stand-in for the Paper API: something in the world; sounds are played at it.
package org.bukkit.entity;

public interface Entity {
}

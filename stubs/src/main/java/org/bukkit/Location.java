// Stand-in for the Paper API: a place in a world; the stand-in keeps no coordinates.
package org.bukkit;

public record Location(World world) {
}

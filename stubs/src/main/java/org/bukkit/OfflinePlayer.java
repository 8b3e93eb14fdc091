// Stand-in for the Paper API: a player who may be offline.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null when the name is not known to this server. */
    String getName();

    /** The online player, or null. */
    Player getPlayer();
}

// Stand-in for the Paper API: the sounds that PhoenixFish plays.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE
}

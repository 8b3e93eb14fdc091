/*
 * Plays custom-mode fishing through the reel minigame. The first test wins with enough reels and
 * then loses once the ticks run out. The second test checks that switching to vanilla drops a
 * minigame that is already running.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The catch in custom mode goes through the minigame. */
class MinigameIT {
    @TempDir
    Path dir;

    @Test
    void enoughReelsInTimeWinAndRunningOutOfTicksLoses() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve");
            s.onlyFish("cod", 1.0);
            s.config("features.achievements.enabled", false);

            // A custom-mode cast starts the minigame at 0 of 5 reels.
            assertTrue(s.run("fish Steve").contains("[Steve action bar] Reel in! 0/5"));
            // Four reels only reach 4/5, so there is no win message yet.
            assertFalse(s.run("reel Steve", "reel Steve", "reel Steve", "reel Steve").contains("win"));
            // The fifth reel reaches 5/5 and lands the fish.
            assertTrue(s.run("reel Steve").contains("[Steve action bar] Minigame win! You landed the fish."));

            s.run("fish Steve", "reel Steve");
            // After one reel, 99 ticks still leave the minigame running, and the 100th tick ends
            // it as lost.
            assertFalse(s.run("tick 99").contains("got away"));
            assertTrue(s.run("tick 1").contains("[Steve action bar] The fish got away."));
            // With no minigame running, a reel prints nothing.
            assertEquals("", s.run("reel Steve"));
            String inv = s.run("inv Steve");
            // Only the won cod reached the inventory: slot 0 holds it, and no slot 1 is listed.
            assertTrue(inv.contains("0: 1x COD") && !inv.contains("1: "), inv);
        }
    }

    @Test
    void switchingToVanillaCancelsTheRunningMinigame() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "fish Steve");
            assertTrue(s.run("as Steve pf toggle").contains("now vanilla"));
            // Two hundred ticks, twice the 100-tick limit seen above, print nothing, so the
            // minigame was dropped rather than timed out.
            assertEquals("", s.run("tick 200"));
            // In vanilla mode, the cast gives the fish at once.
            assertTrue(s.run("fish Steve").contains("You fished up"));
        }
    }
}

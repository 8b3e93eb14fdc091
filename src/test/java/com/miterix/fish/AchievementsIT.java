/*
 * Integration tests for achievements on a TestServer. The first catch unlocks First Catch once,
 * with chat, title and item reward; the menu counts it, and it is still counted after a restart. A
 * RARITY_COUNT achievement counts only catches of its rarity and keeps its count across quit and
 * rejoin.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Achievements. */
class AchievementsIT {
    @TempDir
    Path dir;

    @Test
    void unlockOnCatchOnceShowInTheMenuAndSurviveRestart() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            String out = s.run("fish Steve");
            assertTrue(out.contains("[Steve] ★ Achievement Unlocked! First Catch — TOTAL_CATCHS"), out);
            assertTrue(out.contains("[Steve title] ★ ACHIEVEMENT! | First Catch"));
            assertTrue(out.contains("Gave 1x DIAMOND to Steve"));
            // A second catch must not repeat the unlock.
            assertFalse(s.run("fish Steve").contains("First Catch"));

            String menu = s.run("as Steve pf achievements");
            assertTrue(menu.contains("[Steve menu] » Achievements (1/4)"), menu);
            assertTrue(menu.contains("0: 1x GOLD_INGOT \"First Catch\" | Catch your first fish. |  | ✔ Unlocked"));
            assertTrue(menu.contains("1: 1x GRAY_DYE \"Angler\" | Catch 25 fish. |  | ✖ Locked"));
            s.stop();

            // Starting again on the same folder reloads the saved data, so the count must still
            // read 1/4.
            s.start();
            s.run("join Steve");
            assertTrue(s.run("as Steve pf achievements").contains("Achievements (1/4)"));
        }
    }

    @Test
    void rarityCountCountsOnlyCatchesOfThatRarityAcrossSessions() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.plugin().getConfig().set("features.achievements.list.legend.type", "RARITY_COUNT");
            s.plugin().getConfig().set("features.achievements.list.legend.target", "rarity:5:2");
            s.onlyFish("cod", 1.0);
            // Two cods at their own rarity add nothing toward "rarity:5:2".
            assertFalse(s.run("fish Steve", "fish Steve").contains("legend"));

            s.config("fish.cod.rarity", 5);
            // At rarity 5 one catch makes 1 of the 2 needed; the catch after quit and rejoin
            // completes it, so the count was saved and reloaded.
            assertFalse(s.run("fish Steve").contains("legend"));
            s.run("quit Steve", "join Steve");
            assertTrue(s.run("fish Steve").contains("Achievement Unlocked! legend — RARITY_COUNT"));
        }
    }
}

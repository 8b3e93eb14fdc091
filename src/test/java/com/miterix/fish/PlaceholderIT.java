/*
 * Reads the plug-in's PlaceholderAPI values for a player after vanilla catches and one tournament
 * catch, then checks that turning off the XP system zeroes the level, catch and biggest-fish
 * values.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** %phoenixfish_...% placeholders through PlaceholderAPI. */
class PlaceholderIT {
    @TempDir
    Path dir;

    @Test
    void placeholdersGiveThePlayersValues() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("salmon", 1.0);
            // There are two catches before the tournament starts and one during it, so total
            // catches is 3 and the tournament score of 2 comes from the single catch made while it
            // runs.
            s.run("fish Steve", "fish Steve", "pf tournament start 5", "fish Steve");
            // Salmon is the only fish left in the config, so it is 100 percent discovered. The
            // unknown placeholder comes out empty rather than left as typed, because only an
            // answer of null keeps it.
            assertEquals("[papi] 1 60.0 3 salmon 100.0 1.00 1.00 vanilla true Steve 2 0 | \n", s.run("papi Steve "
                    + "%phoenixfish_level% %phoenixfish_xp_progress_percent% %phoenixfish_total_catches% "
                    + "%phoenixfish_biggest_fish% %phoenixfish_discovered_percent% %phoenixfish_pb_salmon% "
                    + "%phoenixfish_sr_salmon% %phoenixfish_mode% %phoenixfish_tournament_active% "
                    + "%phoenixfish_tournament_leader% %phoenixfish_tournament_score% %phoenixfish_skillpoints% "
                    + "| %phoenixfish_unknown%"));

            s.config("features.xp-system.enabled", false);
            // With the XP system off, all three read 0 even though three catches were made.
            assertEquals("[papi] 0 0 0\n", s.run("papi Steve %phoenixfish_level% %phoenixfish_total_catches% %phoenixfish_biggest_fish%"));
        }
    }
}

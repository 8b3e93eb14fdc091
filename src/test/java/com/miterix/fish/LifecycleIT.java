/*
 * Integration tests for start and stop with YAML player storage. Startup must log no warnings,
 * report each manager, and write config.yml and the seven language files; stop must write each
 * manager's data file and the player's file. Quitting saves the player's stats, and a restart
 * reads them back through placeholders.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, stop, and player data on YAML files. */
class LifecycleIT {
    @TempDir
    Path dir;

    @Test
    void startWritesConfigAndLanguagePackAndStopSavesEveryManager() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            String log = s.start();
            // Any WARNING or SEVERE line at startup fails the test.
            assertFalse(log.contains("WARNING") || log.contains("SEVERE"), log);
            for (String line : List.of("ContentLanguageManager loaded pack: en (7/7 files OK)", "FishManager loaded 4 fish",
                    "AchievementManager enabled", "ContractManager enabled", "SeasonManager enabled",
                    "MarketManager enabled", "PlaceholderAPI expansion registered")) {
                assertTrue(log.contains(line), line);
            }
            assertTrue(Files.exists(s.data("config.yml")));
            for (String file : List.of("messages", "fish", "baits", "rods", "contracts", "achievements", "skills")) {
                assertTrue(Files.exists(s.data("lang/en/" + file + ".yml")), file);
            }

            // A catch before stop leaves data for the managers to write.
            s.run("join Steve", "as Steve pf toggle", "fish Steve");
            s.stop();
            for (String file : List.of("achievements.yml", "contracts.yml", "seasons.yml", "records.yml",
                    TestServer.playerFile("Steve"))) {
                assertTrue(Files.exists(s.data(file)), file);
            }
        }
    }

    @Test
    void playerDataIsSavedOnQuitAndBackAfterRestart() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("cod", 1.0);
            s.run("fish Steve", "fish Steve", "quit Steve");
            String file = s.read(TestServer.playerFile("Steve"));
            // Two catches at 10 XP each give totalXp 20.
            assertTrue(file.contains("totalCatches: 2") && file.contains("totalXp: 20"), file);
            s.stop();

            s.start();
            s.run("join Steve");
            // After restart the placeholders must read 20 XP, 2 catches and the 1.00 kg cod best,
            // all loaded back from disk.
            assertTrue(s.run("papi Steve %phoenixfish_total_xp% %phoenixfish_total_catches% %phoenixfish_pb_cod%")
                    .contains("[papi] 20 2 1.00"));
        }
    }
}

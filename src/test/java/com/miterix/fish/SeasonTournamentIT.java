/*
 * Tests the fishing season, which is kept in seasons.yml, and admin-run tournaments; each salmon
 * catch scores 2 points in both. The season test rewrites the saved start time so that the season
 * ends on a later tick, then reads the rank and participation payouts back from the saved player
 * balance. The tournament test ends one tournament by command and another by its timer.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Seasons and tournaments. */
class SeasonTournamentIT {
    @TempDir
    Path dir;

    @Test
    void seasonShowsScoresAndEndsWithRankAndParticipationRewards() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("salmon", 1.0);
            s.run("fish Steve");
            String info = s.run("as Steve pf season");
            assertTrue(info.contains("★ Fishing Season 1 ends in 29d"), info);
            // One salmon catch gives 2 season points, which puts Steve at rank 1.
            assertTrue(info.contains("Your score: 2") && info.contains("#1 Steve — 2 points"), info);
            s.stop();

            // The edit is made while the server is stopped, and the next start reads it; a start
            // time of 0 makes the season overdue.
            s.write("seasons.yml", s.read("seasons.yml").replaceAll("start-time: \\d+", "start-time: 0"));
            s.start();
            s.run("join Steve");
            // The end is not seen at tick 71999; it comes on the next tick, 72000 ticks after the
            // start.
            assertFalse(s.run("tick 71999").contains("has ended"));
            String end = s.run("tick 1");
            // Rank 1 pays $500 and 3 diamonds, taking part adds $50, and season 2 begins straight
            // away.
            for (String line : new String[]{"★ Fishing Season 1 has ended!", "[Steve] Season Rank 1: $500.00",
                    "Gave 3x DIAMOND to Steve", "Season participation reward: $50.00", "★ Fishing Season 2 has begun!"}) {
                assertTrue(end.contains(line), line + " in\n" + end);
            }
            s.run("quit Steve");
            // After the quit, the saved balance is 550.0, which is the $500 rank reward plus the
            // $50 participation reward.
            assertTrue(s.read(TestServer.playerFile("Steve")).contains("balance: 550.0"));
        }
    }

    @Test
    void tournamentScoresCatchesAndEndsByStopOrTime() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("salmon", 1.0);
            // A plain player is refused; the console below may start a tournament, but only with a
            // number of minutes.
            assertTrue(s.run("as Steve pf tournament start 5").contains("You don't have permission"));
            assertTrue(s.run("pf tournament start").contains("Usage: /pf tournament start <minutes>"));
            assertTrue(s.run("pf tournament start 5").contains("★ Fishing Tournament started!"));
            s.run("fish Steve", "fish Steve");
            String stop = s.run("pf tournament stop");
            // Two salmon at 2 points each give 4.
            assertTrue(stop.contains("★ Fishing Tournament ended!") && stop.contains("#1 Steve — 4 points"), stop);

            s.run("pf tournament start 1");
            // One minute is 1200 ticks at 20 ticks a second, so the tournament still runs at 1199
            // ticks and ends at 1200 with no catches.
            assertFalse(s.run("tick 1199").contains("ended"));
            String end = s.run("tick 1");
            assertTrue(end.contains("★ Fishing Tournament ended!") && end.contains("Nobody caught a fish."), end);
        }
    }
}

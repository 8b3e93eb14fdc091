/*
 * Checks tab completion of /pf for a plain player and then for the same player as an op.
 * Subcommands depend on permission, and feature keys, languages, rods, baits and fish come from
 * the config.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tab completion of /pf. */
class TabCompleteIT {
    @TempDir
    Path dir;

    @Test
    void completesByPermissionFromTheConfig() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "join Alex");
            // A plain player is offered only the player subcommands, in alphabetical order.
            assertEquals("[tab] achievements, catalog, contracts, fix, respec, season, sell, skills, toggle\n",
                    s.run("tab Steve pf "));
            assertEquals("[tab] status\n", s.run("tab Steve pf toggle "));
            // A trailing space asks for the next word; for settings a non-op gets an empty list.
            assertEquals("[tab] \n", s.run("tab Steve pf settings "));

            s.run("op Steve");
            // The prefix re matches two subcommands.
            assertEquals("[tab] reload, respec\n", s.run("tab Steve pf re"));
            // Feature keys complete one dotted level at a time: sk gives only the skills section,
            // and a deeper prefix gives the full key.
            assertEquals("[tab] skills\n", s.run("tab Steve pf settings features sk"));
            assertEquals("[tab] skills.types.big-catch\n", s.run("tab Steve pf settings features skills.types.big"));
            // After a feature key, the two boolean values are offered.
            assertEquals("[tab] true, false\n", s.run("tab Steve pf settings features skills "));
            assertEquals("[tab] en\n", s.run("tab Steve pf settings language "));
            assertEquals("[tab] basic_rod, phoenix_rod\n", s.run("tab Steve pf giverod "));
            assertEquals("[tab] worm, glow_bait\n", s.run("tab Steve pf givebait "));
            // Both the id and the capitalised name match sa.
            assertEquals("[tab] salmon, Salmon\n", s.run("tab Steve pf catalog search sa"));
            // An op may also name either online player or reset.
            assertEquals("[tab] Alex, Steve, reset, status\n", s.run("tab Steve pf toggle "));
            // A lower-case a still matches Alex.
            assertEquals("[tab] Alex\n", s.run("tab Steve pf toggle reset a"));
        }
    }
}

/*
 * Tests /pf toggle, which switches a player between custom and vanilla fishing. It covers the
 * 5-second cooldown between switches, the status reply and the mode placeholder, and op-only
 * toggling and resetting of another player. It also covers the two config switches that limit
 * toggling.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /pf toggle and the fishing mode. */
class ToggleIT {
    @TempDir
    Path dir;

    @Test
    void toggleAnswersAndAdminActions() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "join Alex");
            assertTrue(s.run("as Steve pf toggle").contains("[Steve] [PhoenixFish] Steve's fishing mode is now vanilla."));
            // A second toggle within 5 seconds is refused, and the status below shows the mode is
            // still vanilla.
            assertTrue(s.run("as Steve pf toggle").contains("Wait 5s before switching again."));
            assertTrue(s.run("as Steve pf toggle status").contains("Steve's fishing mode: vanilla."));
            // The same placeholder given twice in one text is replaced both times.
            assertTrue(s.run("papi Steve %phoenixfish_mode% %phoenixfish_mode%").contains("[papi] vanilla vanilla"));
            assertTrue(s.run("as Alex pf toggle Steve").contains("You don't have permission"));
            assertTrue(s.run("as Alex pf toggle reset").contains("You don't have permission"));

            s.run("op Steve");
            assertTrue(s.run("as Steve pf toggle Alex").contains("Alex's fishing mode is now vanilla."));
            // Reset returns Alex to the default, which the next status shows as custom.
            assertTrue(s.run("as Steve pf toggle reset Alex").contains("Alex's fishing mode is back to the default."));
            assertTrue(s.run("as Alex pf toggle status").contains("Alex's fishing mode: custom."));

            // With require-permission on, Alex may no longer toggle even his own mode.
            s.config("fishing-mode.require-permission", true);
            assertTrue(s.run("as Alex pf toggle").contains("You don't have permission"));
            s.config("fishing-mode.enabled", false);
            // With switching turned off, the reply names that reason instead of permission.
            assertTrue(s.run("as Alex pf toggle").contains("Switching the fishing mode is disabled."));
        }
    }
}

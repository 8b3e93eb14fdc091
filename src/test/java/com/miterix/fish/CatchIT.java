/*
 * Integration tests for the catch pipeline, driven by commands on a TestServer. They cover the
 * vanilla-mode reward with its messages, XP, records and saved stats; a catch awarded from another
 * thread; a catch cancelled by another listener; mutations; and the double-catch and big-catch
 * skills read from the player file.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miterix.fish.event.FishCaughtEvent;
import com.miterix.fish.util.FishRewardHelper;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The catch in vanilla mode and the reward pipeline. */
class CatchIT {
    @TempDir
    Path dir;

    @Test
    void vanillaCatchGivesTheWeighedFishAndRaisesStatsXpAndRecords() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("cod", 1.0);
            s.config("fish.cod.xp", 350);

            String out = s.run("fish Steve");
            assertTrue(out.contains("[Steve action bar] You fished up a Cod!"), out);
            assertTrue(out.contains("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
            assertTrue(out.contains("New personal best: Cod at 1.00 kg!"));
            assertTrue(out.contains("Steve set a server record: Cod at 1.00 kg!"));
            // 350 XP: level 1 needs 100 and level 2 needs 200, so two level-ups.
            assertTrue(out.contains("You are now level 2") && out.contains("You are now level 3"));
            assertTrue(s.run("inv Steve").contains(
                    "0: 1x COD \"Cod\" | A common catch. | Weight: 1.00 kg {phoenixfish:fish_weight=1.00"));

            // So narrow a range pins the weight to 2.00 kg, a new personal best; the 1.50 kg catch
            // after it is lighter and sets none.
            s.config("fish.cod.min-weight", 2.0);
            s.config("fish.cod.max-weight", 2.001);
            assertTrue(s.run("fish Steve").contains("New personal best: Cod at 2.00 kg!"));
            s.config("fish.cod.min-weight", 1.5);
            s.config("fish.cod.max-weight", 1.501);
            assertFalse(s.run("fish Steve").contains("New personal best"));

            s.run("quit Steve");
            String file = s.read(TestServer.playerFile("Steve"));
            // Three catches of 350 XP make 1050; levels need 100, 200, 300 and 400, using 1000 and
            // leaving 50 at level 5, with four level-ups matching the 4 skill points.
            for (String line : new String[]{"currentLevel: 5", "currentXp: 50", "skillPoints: 4", "totalCatches: 3",
                    "bestStreak: 3", "biggestFishName: cod", "- cod"}) {
                assertTrue(file.contains(line), line + " in\n" + file);
            }
            s.stop();
            // Checked only after stop; it holds the 2.00 kg server best, not the later 1.50.
            assertTrue(s.read("records.yml").contains("cod: 2.00"));
        }
    }

    @Test
    void catchAwardedOffTheMainThreadReachesTheInventoryOnTheMainThread() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve");
            Thread async = new Thread(() -> FishRewardHelper.awardCatch(s.plugin(), Bukkit.getPlayer("Steve"),
                    s.plugin().getFishManager().getFishById("cod"), FishRewardHelper.CatchSource.DIRECT));
            async.start();
            // Waiting in join() for the event, which the next tick dispatches.
            while (async.getState() != Thread.State.WAITING) Thread.sleep(1);
            // After the first tick the thread has finished but the items are not there yet; they
            // arrive on the next tick, on the main thread.
            s.run("tick");
            async.join();
            assertTrue(s.run("inv Steve").contains("[Steve inv] empty"));
            s.run("tick");
            String inv = s.run("inv Steve");
            // The diamond is the First Catch achievement reward, given with the cod.
            assertTrue(inv.contains("1x COD") && inv.contains("1x DIAMOND"), inv);
        }
    }

    @Test
    void catchCancelledByAnotherListenerGivesNothing() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void onCatch(FishCaughtEvent event) {
                    // Cancelling must end the catch with the slipped-away message and no items.
                    event.setCancelled(true);
                }
            }, s.plugin());
            assertTrue(s.run("fish Steve").contains("[Steve action bar] The catch slipped away."));
            assertTrue(s.run("inv Steve").contains("[Steve inv] empty"));
        }
    }

    @Test
    void mutationMarksTheCatchAndDoublesItsWeight() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("cod", 1.0);
            // A chance of 1.0 makes every catch mutate; golden shows in the lore and item data and
            // doubles the 1.00 kg cod to 2.00 kg.
            s.plugin().getConfig().set("features.fish-mutations.chance", 1.0);
            s.config("features.fish-mutations.enabled", true);

            assertTrue(s.run("fish Steve").contains("Achievement Unlocked! Mutant Hunter"));
            String inv = s.run("inv Steve");
            assertTrue(inv.contains("\"Cod\" | ✦ GOLDEN ✦  | A common catch. | Weight: 2.00 kg"), inv);
            assertTrue(inv.contains("phoenixfish:fish_mutation=golden"), inv);
            assertTrue(s.run("papi Steve %phoenixfish_mutation_count%").contains("[papi] 1"));
        }
    }

    @Test
    void doubleCatchAndBigCatchSkillsFromThePlayersData() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.onlyFish("cod", 1.0);
            s.write(TestServer.playerFile("Steve"), "skills:\n  doubleCatch: 10\n  bigCatch: 4\n");
            s.run("join Steve", "as Steve pf toggle");

            // Double catch gives a stack of 2, and big catch raises the 1.00 kg weight to 1.20 kg.
            assertTrue(s.run("fish Steve").contains("You fished up 2x Cod!"));
            assertTrue(s.run("inv Steve").contains("0: 2x COD \"Cod\" | A common catch. | Weight: 1.20 kg"));
            // Turning off the big-catch sub-toggle brings the next catch back to 1.00 kg while the
            // skill level stays in the data.
            s.config("features.skills.types.big-catch", false);
            s.run("fish Steve");
            assertTrue(s.run("inv Steve").contains("Weight: 1.00 kg"));
        }
    }
}

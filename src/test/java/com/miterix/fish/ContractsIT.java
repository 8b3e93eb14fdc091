/*
 * Integration test for daily contracts from two templates written before start: Heavy completes on
 * one fish reaching 2.5 kg, Cods on two cod catches. Contracts roll on join, one 3 kg cod advances
 * both, Heavy is claimed once, and after quit, stop and restart the claim and progress stay with
 * no new roll.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Daily contracts. */
class ContractsIT {
    private static final String TEMPLATES = """
            settings:
              daily-contract-count: 2
              gui:
                size: 27
                slots: [10, 12]
            templates:
              heavy:
                display-name: "Heavy"
                target: {type: WEIGHT_MILESTONE, value: 2.5}
                amount: 1
                rewards:
                  money: 80
                  xp: 150
                  items: [{material: DIAMOND, amount: 2}]
              cods:
                display-name: "Cods"
                target: {type: FISH_ID, value: cod}
                amount: 2
                rewards: {money: 40}
            """;

    @TempDir
    Path dir;

    @Test
    void rolledOnJoinAdvancedByCatchesClaimedOnceAndKept() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.write("contract_templates.yml", TEMPLATES);
            s.start();
            assertTrue(s.run("join Steve").contains("★ New Daily Contracts!"));
            s.run("as Steve pf toggle");
            s.onlyFish("cod", 3.0);
            // With achievements off, the diamonds, money and level checked below come only from
            // the contract reward and the catch.
            s.config("features.achievements.enabled", false);
            String menu = s.run("as Steve pf contracts");
            // Each contract's slot is looked up by name instead of assuming which of slots 10 and
            // 12 it got.
            int heavy = slotOf(menu, "Heavy");
            int cods = slotOf(menu, "Cods");

            // A 3 kg cod reaches the weight milestone and is one of the two cods.
            assertTrue(s.run("fish Steve").contains("✔ Contract Complete! Heavy"));
            String open = s.run("click Steve " + cods);
            // Cods is only at 1/2, so the click is cancelled and claims nothing.
            assertTrue(open.contains("cancelled") && !open.contains("Claimed"), open);

            String claim = s.run("click Steve " + heavy);
            assertTrue(claim.contains("✔ Reward Claimed! Heavy — $80.00 + 150 XP"), claim);
            assertTrue(claim.contains("Progress: 1/1 (claimed)"), claim);
            // A second click on the claimed contract must not pay again.
            assertFalse(s.run("click Steve " + heavy).contains("Claimed"));
            assertTrue(s.run("inv Steve").contains("2x DIAMOND"));
            s.run("quit Steve");
            String file = s.read(TestServer.playerFile("Steve"));
            assertTrue(file.contains("balance: 80.0") && file.contains("currentLevel: 2"), file);
            s.stop();

            s.start();
            assertFalse(s.run("join Steve").contains("New Daily Contracts"));
            String kept = s.run("as Steve pf contracts");
            assertTrue(kept.contains("Progress: 1/1 (claimed)") && kept.contains("Progress: 1/2"), kept);
        }
    }

    private static int slotOf(String menu, String name) {
        // Matches a menu line "<slot>: 1x <MATERIAL> \"<name>\"" and returns its slot number,
        // failing the test when none is found.
        Matcher m = Pattern.compile("(\\d+): 1x \\w+ \"" + name + "\"").matcher(menu);
        assertTrue(m.find(), menu);
        return Integer.parseInt(m.group(1));
    }
}

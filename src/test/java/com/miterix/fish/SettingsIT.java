/*
 * Tests the admin settings. These cover listing the config, switching boolean feature keys (which
 * rewrites config.yml and reloads the matching managers), choosing a content language pack under
 * lang/, and the reload command together with the event it fires. The console runs the admin
 * commands, and a non-op player's attempts at them are refused.
 */
package com.miterix.fish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miterix.fish.event.PhoenixFishReloadEvent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /pf settings, /pf reload and content language packs. */
class SettingsIT {
    @TempDir
    Path dir;

    @Test
    void settingsListAndFeatureToggles() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            s.run("join Steve");
            String list = s.run("pf settings list");
            // By default the language is en, contracts are on and the stamina skill is off.
            assertTrue(list.contains("Language: en") && list.contains("contracts = ON")
                    && list.contains("skills.types.stamina = OFF"), list);

            String off = s.run("pf settings features contracts false");
            // Turning a feature off names the manager that the reload disabled, and the player
            // command for it then reports the system as disabled.
            assertTrue(off.contains("ContractManager disabled via reload"), off);
            assertTrue(s.run("as Steve pf contracts").contains("Contract system is disabled."));
            assertTrue(s.run("pf settings features contracts true").contains("ContractManager enabled via reload"));
            // off is accepted as a boolean value, just as false is.
            assertTrue(s.run("pf settings features dynamic-pricing off").contains("MarketManager disabled via reload"));

            assertTrue(s.run("pf settings features skills.types.stamina true").contains("is now true"));
            // A nested key is written back under its own section in config.yml.
            assertTrue(s.read("config.yml").contains("stamina: true"));
            assertTrue(s.run("pf settings features nonsense true").contains("Unknown feature: nonsense"));
            // Only a boolean key is a toggle: a section or the language stays as it is.
            assertTrue(s.run("pf settings features skills.types true").contains("Unknown feature: skills.types"));
            assertTrue(s.run("pf settings features language true").contains("Unknown feature: language"));
            // Neither refused toggle changed the file: language is still en and fast is still
            // true.
            assertTrue(s.read("config.yml").contains("language: en") && s.read("config.yml").contains("fast: true"));
            // Words other than the accepted boolean values are rejected.
            assertTrue(s.run("pf settings features contracts maybe").contains("Invalid boolean value: maybe"));
            // Settings are admin-only, and the refusal goes to the player.
            assertTrue(s.run("as Steve pf settings list")
                    .contains("[Steve] [PhoenixFish] You don't have permission to do that."));
        }
    }

    @Test
    void languagePackKeysShowAndMissingKeysFallBackToEnglish() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            // The xx pack holds only one message and one fish name, so everything else has to come
            // from English.
            s.write("lang/xx/messages.yml", "messages:\n  reload_done: \"Neu geladen in %ms% ms\"\n");
            s.write("lang/xx/fish.yml", "fishes:\n  cod:\n    display-name: \"Kabeljau\"\n");
            assertTrue(s.run("pf settings language xx").contains("Language switched to xx"));

            // The reload reply now uses the pack's reload_done text.
            assertTrue(s.run("pf reload").contains("[console] [PhoenixFish] Neu geladen in"));
            s.run("join Steve", "as Steve pf toggle");
            s.onlyFish("cod", 1.0);
            s.run("fish Steve");
            // The cod's name comes from the pack, while its lore and weight line fall back to
            // English.
            assertTrue(s.run("inv Steve").contains("\"Kabeljau\" | A common catch. | Weight: 1.00 kg"));
        }
    }

    @Test
    void reloadFiresTheEventWhoseDurationTheCommandReports() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.start();
            List<Long> durations = new ArrayList<>();
            // Bukkit's static calls reach the server that was built last, so the listener joins
            // the same PluginManager that the reload fires through.
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void onReload(PhoenixFishReloadEvent event) {
                    durations.add(event.getDurationMs());
                }
            }, s.plugin());

            String out = s.run("pf reload");
            // Exactly one event is fired for one reload.
            assertEquals(1, durations.size());
            // The duration in the reply is the same number the event carried.
            assertTrue(out.contains("Reloaded in " + durations.get(0) + " ms"), out);
            s.run("join Steve");
            // A non-op player's reload does not run.
            assertFalse(s.run("as Steve pf reload").contains("Reloaded"));
        }
    }
}

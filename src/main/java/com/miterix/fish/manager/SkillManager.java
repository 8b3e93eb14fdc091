package com.miterix.fish.manager;

import com.miterix.fish.PhoenixFish;

import java.util.List;

/**
 * Which skills are switched on: the master toggle {@code features.skills.enabled} and one
 * sub-toggle a skill under {@code features.skills.types}.
 */
public class SkillManager {

    private static final List<String> SKILL_CONFIG_IDS = List.of(
            "fast", "hunter", "double", "bait", "big-catch", "lucky-cast", "stamina");

    private final PhoenixFish plugin;

    public SkillManager(PhoenixFish plugin) {
        this.plugin = plugin;
    }

    public static List<String> getAllSkillConfigIds() {
        return SKILL_CONFIG_IDS;
    }

    /** The skill id "big" reads the big-catch sub-toggle. */
    public boolean isSkillEnabled(String skillId) {
        String configId = "big".equals(skillId) ? "big-catch" : skillId;
        return plugin.getConfig().getBoolean("features.skills.enabled", true)
                && plugin.getConfig().getBoolean("features.skills.types." + configId, false);
    }
}

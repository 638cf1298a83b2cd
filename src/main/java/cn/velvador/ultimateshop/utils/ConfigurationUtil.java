/*
 * Merges two configuration sections into a new one without changing either input. Deep value maps
 * from defaults and then own are copied in path by path, so own's leaf values override. A nested
 * section is only created where none exists yet, so values already copied from defaults are kept.
 * For example, defaults a.b=1 and own a.c=2 merge to a.b=1 and a.c=2.
 */
package cn.velvador.ultimateshop.utils;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;

public final class ConfigurationUtil {

    private ConfigurationUtil() {
    }

    /**
     * A new section holding every value of defaults, with own's values set over them, nested
     * sections merged key by key.
     */
    public static ConfigurationSection merged(ConfigurationSection defaults, ConfigurationSection own) {
        MemoryConfiguration result = new MemoryConfiguration();
        // own has to come second for its values to win.
        for (ConfigurationSection source : new ConfigurationSection[]{defaults, own}) {
            for (Map.Entry<String, Object> entry : source.getValues(true).entrySet()) {
                if (entry.getValue() instanceof ConfigurationSection) {
                    // createSection on a path that already holds a section would replace it and
                    // lose the values copied from defaults. Where defaults had a leaf at that
                    // path, the leaf is replaced by a section.
                    if (!result.isConfigurationSection(entry.getKey())) {
                        result.createSection(entry.getKey());
                    }
                } else {
                    result.set(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }
}

// Stand-in for Paper's (Bukkit) MemoryConfiguration: a root section with optional defaults.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection {
    private ConfigurationSection defaults;

    public MemoryConfiguration() {
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public ConfigurationSection getDefaults() {
        return defaults;
    }
}

// Stand-in for Paper's (Bukkit) ServicePriority.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}

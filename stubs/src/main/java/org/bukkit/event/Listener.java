// Stand-in for Paper's (Bukkit) Listener.
package org.bukkit.event;

public interface Listener {
}

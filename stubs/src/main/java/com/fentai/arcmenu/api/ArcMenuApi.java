// Stand-in for the ArcMenu plugin's API: the service an ArcMenu host registers.
package com.fentai.arcmenu.api;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface ArcMenuApi {
    Set<ArcMenuCapability> capabilities();

    ArcMenuApplicationHandle registerApplication(Plugin plugin, String id, ArcMenuApplicationOptions options,
                                                 Function<ArcMenuApplicationContext, ArcMenuApplicationSession> sessions);

    boolean openApplication(Player player, String id, List<String> arguments);

    void close(Player player);
}

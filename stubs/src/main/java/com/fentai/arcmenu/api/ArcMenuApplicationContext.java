// Stand-in for the ArcMenu plugin's API: one open application of a player: its surface, pointer and private displays.
package com.fentai.arcmenu.api;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;

public interface ArcMenuApplicationContext {
    Player getPlayer();

    ArcMenuSurface surface();

    boolean isActive();

    void close();

    ArcMenuPointerMode pointerMode();

    ArcMenuPoint pointer();

    void hideTooltip();

    void setCursorInteractive(boolean interactive);

    <T extends Display> T spawnPrivate(Location location, Class<T> type, Consumer<T> setup);
}

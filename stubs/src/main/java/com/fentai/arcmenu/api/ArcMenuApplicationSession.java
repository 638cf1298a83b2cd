// Stand-in for the ArcMenu plugin's API: what an application does with the events of one open context.
package com.fentai.arcmenu.api;

public interface ArcMenuApplicationSession {
    default void onSurfaceChanged(ArcMenuSurfaceEvent event) {
    }

    default void onPointerMove(ArcMenuPointerMoveEvent event) {
    }

    default void onActivate(ArcMenuActivateEvent event) {
    }

    default void onScroll(ArcMenuScrollEvent event) {
    }

    default void onTick(ArcMenuTickEvent event) {
    }

    default void onClose(ArcMenuApplicationCloseEvent event) {
    }
}

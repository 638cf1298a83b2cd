// Stand-in for the ArcMenu plugin's API: what an ArcMenu host can do.
package com.fentai.arcmenu.api;

public enum ArcMenuCapability {
    APPLICATION_SESSIONS, SCREEN_SURFACE, POINTER_EVENTS
}

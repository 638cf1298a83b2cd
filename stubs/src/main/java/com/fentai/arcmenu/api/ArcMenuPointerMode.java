// Stand-in for the ArcMenu plugin's API: how the player points: a mouse cursor, or where the player looks.
package com.fentai.arcmenu.api;

public enum ArcMenuPointerMode {
    MOUSE, GAZE
}

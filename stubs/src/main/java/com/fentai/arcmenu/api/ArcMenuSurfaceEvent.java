// Stand-in for the ArcMenu plugin's API: the surface an application draws on, at open or after it moved.
package com.fentai.arcmenu.api;

public record ArcMenuSurfaceEvent(boolean getInitial, ArcMenuSurface getSurface) {
}

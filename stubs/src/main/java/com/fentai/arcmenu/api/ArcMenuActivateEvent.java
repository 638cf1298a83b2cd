// Stand-in for the ArcMenu plugin's API: a click at a point.
package com.fentai.arcmenu.api;

public record ArcMenuActivateEvent(ArcMenuPointerButton getButton, boolean getSneaking, ArcMenuPoint getPoint) {
}

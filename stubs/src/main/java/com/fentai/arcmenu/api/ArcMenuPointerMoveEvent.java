// Stand-in for the ArcMenu plugin's API: the pointer moved.
package com.fentai.arcmenu.api;

public record ArcMenuPointerMoveEvent(ArcMenuPoint getPoint) {
}

// Stand-in for the ArcMenu plugin's API: a scroll of some steps at a point.
package com.fentai.arcmenu.api;

public record ArcMenuScrollEvent(int getSteps, ArcMenuPoint getPoint) {
}

// Stand-in for the ArcMenu plugin's API: a point of the canvas, centred, x to the right and y up.
package com.fentai.arcmenu.api;

public record ArcMenuPoint(double getX, double getY) {
}

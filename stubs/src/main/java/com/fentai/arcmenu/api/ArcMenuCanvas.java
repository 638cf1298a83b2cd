// Stand-in for the ArcMenu plugin's API: the canvas size in design pixels, its pixels per block and the viewing distance in blocks.
package com.fentai.arcmenu.api;

public record ArcMenuCanvas(double getWidth, double getHeight, double getPixelsPerBlock, double getDesignDistance) {
}

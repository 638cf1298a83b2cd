// Stand-in for the ArcMenu plugin's API: a flat surface in front of the player; canvas points map to world locations.
package com.fentai.arcmenu.api;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public record ArcMenuSurface(ArcMenuCanvas getCanvas, Vector origin, Vector right, Vector up, Vector normal) {
    /**
     * The world location of a canvas point (x right, y up) raised z towards the player.
     */
    public Location toWorld(double x, double y, double z) {
        double scale = 1 / getCanvas.getPixelsPerBlock();
        Vector point = origin.clone().add(right.clone().multiply(x * scale)).add(up.clone().multiply(y * scale))
                .add(normal.clone().multiply(z * scale));
        return new Location(point.getX(), point.getY(), point.getZ());
    }
}

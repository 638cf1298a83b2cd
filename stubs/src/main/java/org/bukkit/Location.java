// Stand-in for Paper's (Bukkit) Location: a position in the world.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
    private final double x;
    private final double y;
    private final double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector toVector() {
        return new Vector(x, y, z);
    }
}

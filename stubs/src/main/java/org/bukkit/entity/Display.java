// Stand-in for Paper's (Bukkit) display entities: where a display is and how it is drawn.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;
import org.joml.Matrix4f;

public abstract class Display {
    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public record Brightness(int blockLight, int skyLight) {}

    private Location location;
    private Transformation transformation;

    protected Display(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location; }
    public boolean teleport(Location location) { this.location = location; return true; }
    /**
     * Null until set, whereas Paper's is never null; setTransformationMatrix below leaves it
     * unchanged, where Paper's updates it.
     */
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setTransformationMatrix(Matrix4f matrix) { }
    public void setRotation(float yaw, float pitch) { }
    public void setPersistent(boolean persistent) { }
    public void setBillboard(Billboard billboard) { }
    public void setBrightness(Brightness brightness) { }
    public void setInterpolationDuration(int ticks) { }
    public void setInterpolationDelay(int ticks) { }

    /**
     * Whether the display shows anything.
     */
    public abstract boolean isShown();
}

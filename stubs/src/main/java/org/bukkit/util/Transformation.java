// Stand-in for Paper's (Bukkit) Transformation of a display entity (a plain value).
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record Transformation(Vector3f getTranslation, Quaternionf getLeftRotation, Vector3f getScale,
                             Quaternionf getRightRotation) {
}

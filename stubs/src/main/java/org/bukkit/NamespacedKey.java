// Stand-in for Paper's (Bukkit) NamespacedKey, an adventure Key.
package org.bukkit;

import java.util.Locale;

import net.kyori.adventure.key.Key;

public final class NamespacedKey implements Key {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /**
     * "stone" and "minecraft:stone" give minecraft:stone; an invalid string gives null.
     */
    public static NamespacedKey fromString(String string) {
        String value = string.toLowerCase(Locale.ROOT);
        int colon = value.indexOf(':');
        try {
            return colon < 0 ? minecraft(value) : new NamespacedKey(colon == 0 ? "minecraft" : value.substring(0, colon),
                    value.substring(colon + 1));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    @Override
    public String namespace() { return namespace; }
    @Override
    public String value() { return key; }
    @Override
    public String asString() { return namespace + ":" + key; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key that && namespace.equals(that.namespace()) && key.equals(that.value());
    }

    @Override
    public int hashCode() {
        return asString().hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}

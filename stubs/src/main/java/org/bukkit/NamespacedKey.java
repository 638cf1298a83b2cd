// Stand-in for Paper's (Bukkit) NamespacedKey, an adventure Key.
package org.bukkit;

import net.kyori.adventure.key.Key;

public final class NamespacedKey implements Key {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // A null namespace or key throws NullPointerException here, whereas Bukkit's own checks
        // throw IllegalArgumentException for null.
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
     * As Paper's: "stone", ":stone" and "minecraft:stone" give minecraft:stone; an invalid
     * namespace or key, upper-case characters included, gives null; an empty string is refused.
     */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Input string must not be empty or null");
        }
        int colon = string.indexOf(':');
        try {
            return colon < 0 ? minecraft(string) : new NamespacedKey(colon == 0 ? "minecraft" : string.substring(0, colon),
                    string.substring(colon + 1));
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

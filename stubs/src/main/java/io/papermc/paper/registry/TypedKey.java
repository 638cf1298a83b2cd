// Stand-in for Paper's TypedKey: a key of an entry of one registry.
package io.papermc.paper.registry;

import net.kyori.adventure.key.Key;

public record TypedKey<T>(Key key, RegistryKey<T> registryKey) implements Key {
    public static <T> TypedKey<T> create(RegistryKey<T> registryKey, Key key) {
        return new TypedKey<>(Key.key(key.namespace(), key.value()), registryKey);
    }

    public static <T> TypedKey<T> create(RegistryKey<T> registryKey, String key) {
        return create(registryKey, Key.key(key));
    }

    @Override
    public String namespace() { return key.namespace(); }
    @Override
    public String value() { return key.value(); }
    @Override
    public String asString() { return key.asString(); }
}

// Stand-in for Paper's RegistrySet: makes a set from listed keys.
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;

import java.util.ArrayList;
import java.util.List;

public interface RegistrySet {
    record Keys<T>(RegistryKey<T> registryKey, List<TypedKey<T>> values) implements RegistryKeySet<T> {}

    static <T> RegistryKeySet<T> keySet(RegistryKey<T> registryKey, Iterable<TypedKey<T>> values) {
        List<TypedKey<T>> keys = new ArrayList<>();
        values.forEach(keys::add);
        return new Keys<>(registryKey, List.copyOf(keys));
    }
}

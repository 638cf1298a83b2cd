// Stand-in for Paper's RegistryKeySet: a set of keys of one registry.
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.TypedKey;

import java.util.Collection;

public interface RegistryKeySet<T> {
    Collection<TypedKey<T>> values();
}

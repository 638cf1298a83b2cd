// Stand-in for Paper's Tag: a registry's named set of keys.
package io.papermc.paper.registry.tag;

import io.papermc.paper.registry.set.RegistryKeySet;

public interface Tag<T> extends RegistryKeySet<T> {
    TagKey<T> tagKey();
}

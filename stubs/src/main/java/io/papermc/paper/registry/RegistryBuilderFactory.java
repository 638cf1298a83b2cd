// Stand-in for Paper's RegistryBuilderFactory: hands out the builder of a registry entry.
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B> {
    B empty();
}

// Stand-in for Paper's data component types: valued ones hold a value, non-valued ones are flags.
package io.papermc.paper.datacomponent;

public interface DataComponentType {
    String key();

    interface Valued<T> extends DataComponentType {
    }

    interface NonValued extends DataComponentType {
    }
}

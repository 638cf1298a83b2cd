// Stand-in for Paper's (Bukkit) Registry: entries by key and tags of keys.
package org.bukkit;

import io.papermc.paper.registry.TypedKey;
import io.papermc.paper.registry.tag.Tag;
import io.papermc.paper.registry.tag.TagKey;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.key.Key;
import org.bukkit.attribute.Attribute;

public final class Registry<T> {
    /**
     * Holds only these five attributes and no tags, where Paper's attribute registry has every
     * vanilla attribute; any other key gives null from get, and getTag always throws.
     */
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Map.of(
            Key.key("attack_damage"), Attribute.ATTACK_DAMAGE, Key.key("attack_speed"), Attribute.ATTACK_SPEED,
            Key.key("armor"), Attribute.ARMOR, Key.key("max_health"), Attribute.MAX_HEALTH,
            Key.key("movement_speed"), Attribute.MOVEMENT_SPEED), Map.of());

    private record TagSet<T>(TagKey<T> tagKey, List<TypedKey<T>> values) implements Tag<T> {}

    private final Map<Key, T> entries;
    private final Map<Key, List<Key>> tags;

    public Registry(Map<Key, T> entries, Map<Key, List<Key>> tags) {
        this.entries = entries;
        this.tags = tags;
    }

    public T get(Key key) {
        return key == null ? null : entries.get(Key.key(key.namespace(), key.value()));
    }

    public NamespacedKey getKey(T value) {
        return entries.entrySet().stream().filter(entry -> entry.getValue().equals(value))
                .map(entry -> new NamespacedKey(entry.getKey().namespace(), entry.getKey().value()))
                .findFirst().orElse(null);
    }

    /**
     * Throws for a tag the registry does not have, as Paper does.
     */
    public Tag<T> getTag(TagKey<T> key) {
        List<Key> values = tags.get(key.key());
        if (values == null) {
            throw new java.util.NoSuchElementException("No tag " + key.key().asString());
        }
        return new TagSet<>(key, values.stream().map(value -> TypedKey.create(key.registryKey(), value)).toList());
    }
}

// Stand-in for Paper's RegistryAccess, holding a few real vanilla entries and tags.
package io.papermc.paper.registry;

import io.papermc.paper.block.pot.PotPatternType;

import java.util.Map;

import net.kyori.adventure.key.Key;
import org.bukkit.Registry;

public final class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();
    /**
     * Only these three registries exist, each with just the listed entries and tags, and the
     * entity type registry is empty. Paper serves every registry with its full vanilla contents.
     */
    private final Map<RegistryKey<?>, Registry<?>> registries = Map.of(
            RegistryKey.DAMAGE_TYPE, new Registry<>(Map.of(), Map.of(
                    Key.key("is_fire"), keys("in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball"),
                    Key.key("is_explosion"), keys("fireworks", "explosion", "player_explosion", "bad_respawn_point"),
                    Key.key("bypasses_shield"), keys("on_fire", "drown", "starve", "fall", "magic", "wither"))),
            RegistryKey.ENTITY_TYPE, new Registry<>(Map.of(), Map.of()),
            RegistryKey.DECORATED_POT_PATTERN, new Registry<>(Map.of(
                    Key.key("blank"), new PotPatternType(Key.key("blank")),
                    Key.key("angler"), new PotPatternType(Key.key("angler")),
                    Key.key("archer"), new PotPatternType(Key.key("archer")),
                    Key.key("heart"), new PotPatternType(Key.key("heart"))), Map.of()));

    private RegistryAccess() {
    }

    private static java.util.List<Key> keys(String... values) {
        return java.util.Arrays.stream(values).map(Key::key).toList();
    }

    public static RegistryAccess registryAccess() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(RegistryKey<T> key) {
        return (Registry<T>) registries.get(key);
    }
}

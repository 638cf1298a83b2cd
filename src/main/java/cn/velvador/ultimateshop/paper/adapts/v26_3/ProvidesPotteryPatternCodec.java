/*
 * Converts the provides pottery pattern component to and from a single key string. apply looks up
 * the parsed key in the decorated pot pattern registry and sets the component only when the lookup
 * finds a pattern. write asks the same registry for the stored pattern's key and saves it in
 * namespace:value form.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;
import cn.velvador.ultimateshop.utils.CommonUtil;

import io.papermc.paper.block.pot.PotPatternType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#PROVIDES_POTTERY_PATTERN} as a decorated pot pattern key (for example
 * {@code "brick"}).
 */
public class ProvidesPotteryPatternCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "provides-pottery-pattern";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        String patternKey = component.getString("provides-pottery-pattern");
        // A missing key leaves the item unchanged.
        if (patternKey == null) {
            return;
        }
        PotPatternType pattern = RegistryAccess.registryAccess()
                .getRegistry(RegistryKey.DECORATED_POT_PATTERN)
                .get(CommonUtil.parseNamespacedKey(patternKey));
        // The registry lookup returns null for an unknown key, so a key with no registered pattern
        // leaves the item without the component.
        if (pattern != null) {
            item.setData(DataComponentTypes.PROVIDES_POTTERY_PATTERN, pattern);
        }
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // A pattern that comes only from the item type's defaults is not written.
        if (!item.isDataOverridden(DataComponentTypes.PROVIDES_POTTERY_PATTERN)) {
            return;
        }
        PotPatternType pattern = item.getData(DataComponentTypes.PROVIDES_POTTERY_PATTERN);
        if (pattern != null) {
            // getKey gives the key the pattern is registered under, and asString includes its
            // namespace.
            target.set("provides-pottery-pattern",
                    RegistryAccess.registryAccess().getRegistry(RegistryKey.DECORATED_POT_PATTERN)
                            .getKey(pattern).asString());
        }
    }
}

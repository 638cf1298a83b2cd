package cn.velvador.ultimateshop.objects.buttons;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A search menu button showing the search state: "display-item" while a name filter is set, else
 * "empty-display-item".
 */
public class ObjectSearchStateButton extends AbstractButton {

    public ObjectSearchStateButton(ConfigurationSection buttonConfig) {
        super(buttonConfig);
    }

    public ItemStack buildDisplayItem(Player player, boolean hasFilter, int matched, int shown, int page, String name) {
        return buildDisplayItem(player, hasFilter || !buttonConfig.contains("empty-display-item")
                        ? "display-item" : "empty-display-item",
                "matched", String.valueOf(matched), "shown", String.valueOf(shown),
                "page", String.valueOf(page + 1), "name", name);
    }
}

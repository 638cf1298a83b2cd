/*
 * Builds the no-result item from display-item, filling in the matched count and the searched name
 * as placeholders.
 */
package cn.velvador.ultimateshop.objects.buttons;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The search menu button shown when a name filter matches nothing.
 */
public class ObjectSearchNoResultButton extends AbstractButton {

    public ObjectSearchNoResultButton(ConfigurationSection buttonConfig) {
        super(buttonConfig);
    }

    public ItemStack buildDisplayItem(Player player, int matched, String name) {
        return buildDisplayItem(player, "display-item", "matched", String.valueOf(matched), "name", name);
    }
}

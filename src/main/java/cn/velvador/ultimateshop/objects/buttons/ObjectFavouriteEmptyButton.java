/*
 * Builds the empty favourite slot's item from display-item, with the amount and position filled
 * into its texts.
 */
package cn.velvador.ultimateshop.objects.buttons;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The favourite menu button on result slots without a favourite.
 */
public class ObjectFavouriteEmptyButton extends AbstractButton {

    public ObjectFavouriteEmptyButton(ConfigurationSection buttonConfig) {
        super(buttonConfig);
    }

    public ItemStack buildDisplayItem(Player player, int amount, int position) {
        return buildDisplayItem(player, "display-item", "amount", String.valueOf(amount), "position", String.valueOf(position));
    }
}

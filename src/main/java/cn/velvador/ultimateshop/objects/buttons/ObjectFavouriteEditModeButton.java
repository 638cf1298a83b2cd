/*
 * Chooses the edit mode button's look from its editing state, falling back to the normal display
 * item when no editing one is configured.
 */
package cn.velvador.ultimateshop.objects.buttons;

import cn.velvador.ultimateshop.objects.items.ObjectDisplayItem;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The favourite menu button that turns edit mode on and off: "display-item", and
 * "editing-display-item" while editing.
 */
public class ObjectFavouriteEditModeButton extends AbstractButton {

    public ObjectFavouriteEditModeButton(ConfigurationSection buttonConfig) {
        super(buttonConfig);
    }

    public ObjectDisplayItem.DisplayItem getDisplayItem(Player player, boolean editing, int amount) {
        String path = editing && buttonConfig.contains("editing-display-item") ? "editing-display-item" : "display-item";
        // The stack is built for one unit; the count only goes into the amount placeholder.
        return new ObjectDisplayItem(buttonConfig.getConfigurationSection(path), null)
                .getDisplayItem(player, 1, "amount", String.valueOf(amount));
    }
}

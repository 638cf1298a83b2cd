package cn.velvador.ultimateshop.objects.buttons;

import cn.velvador.ultimateshop.objects.items.ObjectDisplayItem;
import cn.velvador.ultimateshop.objects.menus.MenuSender;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * A menu button that shows another product ("copy: <shop>:<product>"); its click is that
 * product's click.
 */
public class ObjectCopyItem extends AbstractButton {

    private final ObjectItem item;

    public ObjectCopyItem(ConfigurationSection buttonConfig, ObjectItem item) {
        super(buttonConfig);
        this.item = item;
    }

    @Override
    public ObjectDisplayItem.DisplayItem getDisplayItem(Player player, int amount) {
        return item.getDisplayItem(player, amount);
    }

    /**
     * Shown only to a player who may see the copied product.
     */
    @Override
    public boolean canDisplay(MenuSender sender) {
        return super.canDisplay(sender) && item.canDisplay(sender);
    }

    @Override
    public void clickEvent(ClickType type, Player player) {
        item.clickEvent(type, player);
    }
}

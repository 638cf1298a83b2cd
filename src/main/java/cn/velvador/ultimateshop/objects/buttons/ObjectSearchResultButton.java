/*
 * Adds the menu's result lore beneath a product's own display lore, so that search and favourite
 * results look like the product plus a few extra lines. The base class is built from the product's
 * button config, and the product itself stays reachable through getItem.
 */
package cn.velvador.ultimateshop.objects.buttons;

import cn.velvador.ultimateshop.objects.items.ObjectDisplayItem;
import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;
import cn.velvador.ultimateshop.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A product shown as a result of a search or favourite menu, its display item with the menu's
 * result lore added.
 */
public class ObjectSearchResultButton extends AbstractButton {

    private final ObjectItem item;
    private final List<String> resultLore;

    public ObjectSearchResultButton(ObjectItem item, List<String> resultLore) {
        super(item.getButtonConfig());
        this.item = item;
        this.resultLore = resultLore;
    }

    public ObjectItem getItem() {
        return item;
    }

    @Override
    public ObjectDisplayItem.DisplayItem getDisplayItem(Player player, int amount) {
        // The product builds the item stack at the requested amount, and this method then edits
        // that same stack in place.
        ObjectDisplayItem.DisplayItem display = item.getDisplayItem(player, amount);
        ItemStack stack = display.getItemStack();
        ItemMeta meta = stack.getItemMeta();
        // Copies the lore into a new list, or starts an empty one when the item has no lore, so
        // the result lines always go after any existing lines.
        List<Component> lore = new ArrayList<>(meta.hasLore() ? meta.lore() : List.of());
        for (String line : resultLore) {
            // Each line has its "shop" placeholder replaced with the product's shop display name
            // before it is parsed into a component for the player.
            lore.add(PaperTextUtil.modernParse(CommonUtil.modifyString(player, line,
                    "shop", item.getShopObject().getShopDisplayName()), player));
        }
        meta.lore(lore);
        // Bukkit's getItemMeta returns a copy, so the edited lore only reaches the stack once the
        // meta is set back.
        stack.setItemMeta(meta);
        return display;
    }
}

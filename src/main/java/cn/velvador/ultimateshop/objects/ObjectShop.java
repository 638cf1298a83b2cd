/*
 * Holds one shop: its name, its config section and its products, which the constructor builds once
 * in the order of the items section. The shop menu is looked up on first request and rebuilt as a
 * menu tied to this shop from the loaded menu's name and config. Products are fetched either raw
 * or filtered by each product's display conditions for a player.
 */
package cn.velvador.ultimateshop.objects;

import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.MenuSender;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * A shop from shops/<id>.yml: its products under "items" and its own menu, named by
 * "settings.menu".
 */
public class ObjectShop {

    private final String shopName;
    private final ConfigurationSection config;
    /**
     * LinkedHashMap keeps the order of the items keys, which the product lists keep too.
     */
    private final Map<String, ObjectItem> products = new LinkedHashMap<>();
    private ObjectMenu shopMenu;

    public ObjectShop(String shopName, ConfigurationSection config) {
        this.shopName = shopName;
        this.config = config;
        ConfigurationSection items = config.getConfigurationSection("items");
        if (items != null) {
            for (String product : items.getKeys(false)) {
                products.put(product, new ObjectItem(this, product, items.getConfigurationSection(product)));
            }
        }
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopDisplayName() {
        return config.getString("settings.display-name", shopName);
    }

    /**
     * The shop's menu with its products on it; null when the shop names no loaded menu.
     */
    public ObjectMenu getShopMenuObject() {
        if (shopMenu == null) {
            // A missing or unloaded menu name leaves shopMenu null, so the lookup runs again on
            // the next call.
            ObjectMenu menu = ConfigManager.configManager.getMenu(config.getString("settings.menu", ""));
            shopMenu = menu == null ? null : new ObjectMenu(menu.getName(), menu.getConfig(), this);
        }
        return shopMenu;
    }

    public ObjectItem getProduct(String product) {
        return products.get(product);
    }

    public List<ObjectItem> getProductList() {
        return new ArrayList<>(products.values());
    }

    public List<ObjectItem> getProductListNotHidden(Player player) {
        return products.values().stream().filter(item -> item.canDisplay(MenuSender.of(player, null))).toList();
    }

    /**
     * The product when the sender may see it, else null.
     */
    public ObjectItem getProductNotHidden(MenuSender sender, ObjectItem item) {
        // The identity check turns away an item that is not this shop's object for its product
        // key, such as one from another shop with the same key.
        return products.get(item.getProduct()) == item && item.canDisplay(sender) ? item : null;
    }
}

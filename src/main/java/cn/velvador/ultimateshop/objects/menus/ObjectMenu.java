/*
 * Builds a menu's buttons fresh from its config on every call, with nothing cached. getMenu
 * combines the slot buttons under "buttons" with the shop's products and removes those the sender
 * may not see. getUiMenu does the same for "ui.buttons", and getPossibleUiButtons merges both
 * sources without filtering so that a renderer can plan for every button a slot might show.
 * Buttons that name another shop's product with "copy" become copies of that product.
 */
package cn.velvador.ultimateshop.objects.menus;

import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.objects.ObjectCondition;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.AbstractButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectCopyItem;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * A menu from menus/<id>.yml: buttons by slot under "buttons", buttons that only graphical
 * renderers draw under "ui.buttons", its "conditions" (permissions) and "open-messages". A
 * shop's menu also holds the shop's products, each at its "slot" or the next free one.
 */
public class ObjectMenu {

    protected final String name;
    protected final ConfigurationSection config;
    /**
     * Null for menus that are not tied to a shop, and in that case getMenu adds no products.
     */
    private final ObjectShop shop;

    public ObjectMenu(String name, ConfigurationSection config) {
        this(name, config, null);
    }

    public ObjectMenu(String name, ConfigurationSection config, ObjectShop shop) {
        this.name = name;
        this.config = config;
        this.shop = shop;
    }

    public String getName() { return name; }
    public ConfigurationSection getConfig() { return config; }
    public String getString(String path, String fallback) { return config.getString(path, fallback); }
    public int getInt(String path, int fallback) { return config.getInt(path, fallback); }

    public ObjectCondition getCondition() {
        return new ObjectCondition(config.getStringList("conditions"));
    }

    public boolean supportsGraphicalRenderer(String renderer) {
        // Any renderer is accepted once the config has a "ui" section.
        return config.isConfigurationSection("ui");
    }

    /**
     * The buttons and products the sender may see (all of them for a null sender), by slot.
     */
    public Map<Integer, AbstractButton> getMenu(MenuSender sender) {
        Map<Integer, AbstractButton> result = buttons("buttons");
        if (shop != null) {
            for (ObjectItem item : shop.getProductList()) {
                // A product with no "slot" starts at -1, which the loop raises to 0. A product
                // whose slot is already taken moves to the next free slot. For example, with
                // buttons at 0 and 1, two products without slots land at 2 and 3, in the order of
                // the shop's product list.
                int slot = item.getButtonConfig().getInt("slot", -1);
                while (slot < 0 || result.containsKey(slot)) {
                    slot++;
                }
                result.put(slot, item);
            }
        }
        if (sender != null) {
            // Removing through the values view also removes the slot entries from the map.
            result.values().removeIf(button -> !button.canDisplay(sender));
        }
        return result;
    }

    public Map<Integer, AbstractButton> getUiMenu(MenuSender sender) {
        Map<Integer, AbstractButton> result = buttons("ui.buttons");
        result.values().removeIf(button -> !button.canDisplay(sender));
        return result;
    }

    /**
     * Every button a renderer may draw on each slot, whatever the conditions.
     */
    public Map<Integer, List<AbstractButton>> getPossibleUiButtons(String renderer) {
        Map<Integer, List<AbstractButton>> result = new LinkedHashMap<>();
        // "ui.buttons" comes first, so on a shared slot its buttons are listed before the regular
        // buttons and products. getMenu(null) includes every product whatever its conditions.
        List<Map<Integer, AbstractButton>> sources = List.of(buttons("ui.buttons"), getMenu(null));
        for (Map<Integer, AbstractButton> source : sources) {
            source.forEach((slot, button) -> {
                if (button.isVisibleInMenu(renderer)) {
                    result.computeIfAbsent(slot, ignored -> new ArrayList<>()).add(button);
                }
            });
        }
        return result;
    }

    /**
     * Sends the "open-messages" when the menu is opened, not when it is reopened.
     */
    public void doOpenAction(Player player, boolean reopen) {
        if (!reopen) {
            // Each message is parsed and sent in config order.
            config.getStringList("open-messages").forEach(message -> TextUtil.sendMessage(player, TextUtil.parse(message)));
        }
    }

    private Map<Integer, AbstractButton> buttons(String path) {
        Map<Integer, AbstractButton> result = new LinkedHashMap<>();
        ConfigurationSection section = config.getConfigurationSection(path);
        if (section == null) {
            return result;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection button = section.getConfigurationSection(key);
            // Only integer keys, which may be negative, that hold a section become buttons. Other
            // keys are skipped.
            if (button == null || !key.matches("-?\\d+")) {
                continue;
            }
            // "copy" is split at the first colon, so "main:apple" names product "apple" of shop
            // "main". A missing copy value gives a single part and so a plain button.
            String[] copy = button.getString("copy", "").split(":", 2);
            ObjectShop copyShop = copy.length < 2 ? null : ConfigManager.configManager.getShop(copy[0]);
            ObjectItem copied = copyShop == null ? null : copyShop.getProduct(copy[1]);
            // When the copied shop or product cannot be found, the entry falls back to a plain
            // ObjectButton instead of being dropped.
            result.put(Integer.parseInt(key), copied == null ? new ObjectButton(button) : new ObjectCopyItem(button, copied));
        }
        return result;
    }

    /**
     * Slot numbers of a list, where "10-16" stands for 10 to 16.
     */
    protected List<Integer> getSlots(String path) {
        List<Integer> slots = new ArrayList<>();
        for (String value : config.getStringList(path)) {
            String[] range = value.split("-", 2);
            // A single value such as "5" has one part and so adds just 5. A reversed range such as
            // "16-10" adds nothing.
            for (int slot = Integer.parseInt(range[0].trim()); slot <= Integer.parseInt(range[range.length - 1].trim()); slot++) {
                slots.add(slot);
            }
        }
        return slots;
    }
}

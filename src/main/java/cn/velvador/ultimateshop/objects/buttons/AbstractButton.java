/*
 * Base of the menu buttons: it keeps the button's config section, never null, and reads display
 * and visibility settings from it on each call. Subclasses override getDisplayItem and clickEvent
 * and call buildDisplayItem to make items from any sub-section with their own placeholders.
 * canDisplay treats the conditions list as permissions, and isVisibleInMenu checks the hide-in
 * list.
 */
package cn.velvador.ultimateshop.objects.buttons;

import cn.velvador.ultimateshop.methods.Items.BuildItem;
import cn.velvador.ultimateshop.objects.ObjectCondition;
import cn.velvador.ultimateshop.objects.ObjectThingRun;
import cn.velvador.ultimateshop.objects.items.ObjectDisplayItem;
import cn.velvador.ultimateshop.objects.menus.MenuSender;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * A button of a menu, read from its config section: "display-item", "conditions" (permissions),
 * "hide-in" (renderers that do not show it) and "ui".
 */
public abstract class AbstractButton {

    protected final ConfigurationSection buttonConfig;

    protected AbstractButton(ConfigurationSection buttonConfig) {
        // A missing section becomes an empty MemoryConfiguration, so every getter below returns
        // its default instead of throwing.
        this.buttonConfig = buttonConfig == null ? new MemoryConfiguration() : buttonConfig;
    }

    public ConfigurationSection getButtonConfig() {
        return buttonConfig;
    }

    public ObjectDisplayItem.DisplayItem getDisplayItem(Player player, int amount) {
        return new ObjectDisplayItem(buttonConfig.getConfigurationSection("display-item"), null).getDisplayItem(player, amount);
    }

    /**
     * The item of one of the button's display sections, with its placeholders filled.
     */
    protected ItemStack buildDisplayItem(Player player, String path, String... placeholders) {
        ConfigurationSection section = buttonConfig.getConfigurationSection(path);
        // A missing path builds from an empty section, which gives one STONE item with no name or
        // lore.
        return BuildItem.buildItemStack(player, section == null ? new MemoryConfiguration() : section, 1, placeholders);
    }

    public boolean isVisibleInMenu(String renderer) {
        return !buttonConfig.getStringList("hide-in").contains(renderer);
    }

    public boolean canDisplay(MenuSender sender) {
        // An empty conditions list makes allMatch true, so the button shows to everyone.
        return new ObjectCondition(buttonConfig.getStringList("conditions")).getAllBoolean(new ObjectThingRun(sender.player()));
    }

    public void clickEvent(ClickType type, Player player) {
    }
}

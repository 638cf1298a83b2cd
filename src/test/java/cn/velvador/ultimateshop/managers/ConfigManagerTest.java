/*
 * Checks two ConfigManager lookups that resolve a value by falling back across layers.
 * getProductUISetting looks in the button's ui section, then the menu's ui.products section, then
 * the plugin config, and finally returns the given default. getClickAction looks in the product's
 * click-event map, then the config, and gives none when neither has the click type.
 */
package cn.velvador.ultimateshop.managers;

import static cn.velvador.ultimateshop.TestServer.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigManagerTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void productUISettingFallsBackFromButtonToMenuToConfig() {
        ConfigurationSection menu = yaml("ui: {products: {price: {enabled: false}, actions: {extra: [sell-all]}}}");
        ConfigurationSection button = yaml("ui: {actions: {extra: none}}");
        ConfigManager config = ConfigManager.configManager;
        // The button's string none overrides the menu's list for the same key.
        assertEquals("none", config.getProductUISetting(menu, button, "actions.extra", "auto"));
        // With an empty button section, the menu's list is returned.
        assertEquals(List.of("sell-all"), config.getProductUISetting(menu, yaml("{}"), "actions.extra", "auto"));
        // A false from the menu wins over the true default.
        assertEquals(false, config.getProductUISetting(menu, button, "price.enabled", true));
        // Neither section has actions.primary, so the config value [buy, sell] is used instead of
        // the null default.
        assertEquals(List.of("buy", "sell"), config.getProductUISetting(yaml("{}"), button, "actions.primary", null));
        // A key missing from all three layers returns the default.
        assertEquals("fallback", config.getProductUISetting(menu, button, "price.formats.both", "fallback"));
    }

    @Test
    void clickActionFallsBackFromProductToConfigToNone() {
        // The item is built with a null first argument and only a click-event section.
        ObjectItem item = new ObjectItem(null, "test", yaml("click-event: {left: sell, shift-right: none}"));
        ConfigManager config = ConfigManager.configManager;
        assertEquals("sell", config.getClickAction(ClickType.LEFT, item));
        assertEquals("none", config.getClickAction(ClickType.SHIFT_RIGHT, item));
        // RIGHT is not set on the product, so the configured sell is used; SHIFT_LEFT likewise
        // gets select-amount.
        assertEquals("sell", config.getClickAction(ClickType.RIGHT, item));
        assertEquals("select-amount", config.getClickAction(ClickType.SHIFT_LEFT, item));
        // A click type with no entry anywhere yields none.
        assertEquals("none", config.getClickAction(ClickType.NUMBER_KEY, item));
    }
}

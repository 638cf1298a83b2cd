/*
 * Drives product actions through ProductUIModel against the example shop and a Vault economy,
 * covering buy, sell, sell-all, click actions and favourites. It also covers which actions a
 * product offers, how primary and extra actions are chosen, price and tooltip text, and how search
 * and conditions hide products. Each test starts a server with one joined player who holds a
 * balance of 1000, so every money assertion is computed from that baseline. run() looks an action
 * up by id in the model's available list, so an action the product does not offer fails the test
 * instead of running.
 */
package cn.velvador.ultimateshop.objects;

import static cn.velvador.ultimateshop.TestServer.count;
import static cn.velvador.ultimateshop.TestServer.lastMessage;
import static cn.velvador.ultimateshop.TestServer.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.api.ShopHelper;
import cn.velvador.ultimateshop.gui.ProductUIModel;
import cn.velvador.ultimateshop.managers.CacheManager;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.MenuSender;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProductActionsTest {

    Player player;
    Economy economy;
    ObjectShop shop;
    ProductUIModel model;

    @BeforeEach
    void start() throws Exception {
        player = TestServer.join(TestServer.startWithNames(), "Steve");
        economy = Bukkit.getServicesManager().load(Economy.class);
        economy.depositPlayer(player, 1000);
        shop = ConfigManager.configManager.getShop("example");
        // The third argument selects the UI style; a later test shows "form" yields different
        // extra actions than "arcmenu" for the same product.
        model = new ProductUIModel(shop.getShopMenuObject(), player, "arcmenu");
    }

    /**
     * orElseThrow makes a missing action id fail loudly, so a test cannot pass by silently
     * skipping an action.
     */
    void run(String product, String action) {
        ObjectItem item = shop.getProduct(product);
        model.getAvailableActions(item).stream().filter(a -> a.id().equals(action)).findFirst().orElseThrow()
                .execute(item, player);
    }

    List<String> ids(List<ProductUIModel.Action> actions) {
        return actions.stream().map(ProductUIModel.Action::id).toList();
    }

    /**
     * Builds a throwaway apple product named "test" in the example shop. Tests can then vary only
     * the price and UI keys appended after the item line.
     */
    ObjectItem product(String config) {
        return new ObjectItem(shop, "test", yaml("item: {material: APPLE}\n" + config));
    }

    @Test
    void buyTakesMoneyGivesTheItemAndKeepsTheDailyLimit() {
        // A diamond costs 100, so the balance goes from 1000 to 900.
        run("diamond", "buy");
        assertEquals(900, economy.getBalance(player));
        assertEquals(1, count(player, Material.DIAMOND));
        assertEquals("[UltimateShop] Bought 1 Diamond for $100.00.", lastMessage(player));
        // One apple purchase gives 8 apples for 20, taking the balance from 900 to 880.
        run("apple", "buy");
        assertEquals(8, count(player, Material.APPLE));
        assertEquals(880, economy.getBalance(player));

        // This request is refused with the daily-limit message; the later checks show it added
        // neither items nor buy count.
        shop.getProduct("diamond").executeClickAction("buy", ClickType.LEFT, player, 5, 5);
        assertEquals("[UltimateShop] You reached the daily limit of 5 for Diamond.", lastMessage(player));
        // Withdrawing 850 leaves 30, below the diamond price of 100, so the next buy fails and
        // changes nothing.
        economy.withdrawPlayer(player, 850);
        run("diamond", "buy");
        assertEquals("[UltimateShop] You need $100.00.", lastMessage(player));
        assertEquals(30, economy.getBalance(player));
        assertEquals(1, count(player, Material.DIAMOND));
        // Only the one successful purchase is counted; refused attempts leave the daily count at
        // 1.
        assertEquals(1, CacheManager.cacheManager.getObjectCache(player).getUseTimesCache(shop.getProduct("diamond")).getBuyTimes());
    }

    @Test
    void sellAndSellAllTakeItemsAndPay() {
        player.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        // Selling one of three diamonds pays 50 (1000 to 1050). sell-all then sells the remaining
        // two for 100, reaching 1150.
        run("diamond", "sell");
        assertEquals(1050, economy.getBalance(player));
        assertEquals(2, count(player, Material.DIAMOND));
        run("diamond", "sell-all");
        assertEquals(1150, economy.getBalance(player));
        assertEquals(0, count(player, Material.DIAMOND));
        assertEquals("[UltimateShop] Sold 2 Diamond for $100.00.", lastMessage(player));
        // Selling bread the player does not hold only sends a message; the balance stays at 1150.
        run("bread", "sell");
        assertEquals("[UltimateShop] You do not have enough Bread.", lastMessage(player));
        assertEquals(1150, economy.getBalance(player));
    }

    @Test
    void buyOrSellCustomActionsAndFavourites() {
        // Bread only has a sell price, so buy-or-sell ends up selling and reports the missing
        // bread.
        shop.getProduct("bread").executeClickAction("buy-or-sell", ClickType.LEFT, player, 1, 1);
        assertEquals("[UltimateShop] You do not have enough Bread.", lastMessage(player));
        // The shift-left click on stone buys 64 × 16 = 1024 stone for 64 × 5 = 320, leaving 680.
        shop.getProduct("stone").clickEvent(ClickType.SHIFT_LEFT, player);
        assertEquals(64 * 16, count(player, Material.STONE));
        assertEquals(1000 - 64 * 5, economy.getBalance(player));

        run("diamond", "add-favourite");
        assertEquals("[UltimateShop] Added Diamond to your favourites.", lastMessage(player));
        assertEquals(List.of(shop.getProduct("diamond")), List.copyOf(CacheManager.cacheManager.getObjectCache(player)
                .getResolvedFavouriteProducts("favourite").values()));
        // Adding the same product again is refused with its own message.
        run("diamond", "add-favourite");
        assertEquals("[UltimateShop] Diamond cannot be added to your favourites again.", lastMessage(player));
    }

    @Test
    void actionsDependOnPricesAndFeatures() {
        // The order of ids is fixed across products: buy, then select-amount or buy-stack, then
        // sell, sell-all and add-favourite. Each one appears only when the product's prices and
        // settings allow it.
        assertEquals(List.of("buy", "select-amount", "sell", "sell-all", "add-favourite"), ids(model.getAvailableActions(shop.getProduct("diamond"))));
        assertEquals(List.of("sell"), ids(model.getAvailableActions(shop.getProduct("bread"))));
        assertEquals(List.of("buy", "buy-stack", "sell", "add-favourite"), ids(model.getAvailableActions(shop.getProduct("stone"))));
        // A buy-more-menu naming a menu that does not exist yields no select-amount.
        assertEquals(List.of("buy", "add-favourite"), ids(model.getAvailableActions(product("buy-price: 1\nbuy-more-menu: nosuch"))));
        // A buy-stack click event on a product with no buy price offers no buy-stack.
        assertEquals(List.of("sell", "add-favourite"), ids(model.getAvailableActions(product("sell-price: 1\nclick-event: {shift-left: buy-stack}"))));
        assertEquals("&7Buy &a$100.00 &8| &7Sell &c$50.00", model.getPriceLine(shop.getProduct("diamond")));
        // Colour codes are stripped with the "§." pattern. The tooltip is then the name, the lore,
        // per-unit buy and sell prices, and today's buys against the limit.
        assertEquals(List.of("Diamond", "&7A shiny gem.", "&7Buy 1: &a$100.00", "&7Sell 1: &c$50.00", "&7Bought today: 0/5"),
                model.getTooltip(shop.getProduct("diamond")).stream().map(line -> line.replaceAll("§.", "")).toList());
    }

    @Test
    void primaryActionsFallBackAndExtrasFollowTheirSetting() {
        // With no configured primary list, the primary action falls back to the product's
        // click-event action.
        assertEquals(List.of("buy-or-sell"), ids(model.getPrimaryActions(product("sell-price: 1\nclick-event: {right: buy-or-sell}"))));
        // Of three configured primaries only the first two are kept. The next case shows two
        // entries keep their configured order, even with add-favourite first.
        assertEquals(List.of("buy", "sell"), ids(model.getPrimaryActions(product("buy-price: 1\nsell-price: 1\nui: {actions: {primary: [buy, sell, add-favourite]}}"))));
        assertEquals(List.of("add-favourite", "buy"), ids(model.getPrimaryActions(product("buy-price: 1\nui: {actions: {primary: [add-favourite, buy]}}"))));
        // Without an extra setting, the extras are diamond's remaining actions after buy and sell.
        assertEquals(List.of("select-amount", "sell-all", "add-favourite"), ids(model.getExtraActions(shop.getProduct("diamond"))));
        assertEquals(List.of("sell-all"), ids(model.getExtraActions(product("buy-price: 1\nsell-price: 1\nsell-all: true\nui: {actions: {extra: [sell-all]}}"))));
        // "none" empties the extras in the arcmenu style, but the same config in the form style
        // still lists select-amount and add-favourite.
        assertTrue(model.getExtraActions(product("buy-price: 1\nsell-price: 1\nui: {actions: {extra: none}}")).isEmpty());
        assertEquals(List.of("select-amount", "add-favourite"), ids(new ProductUIModel(shop.getShopMenuObject(), player, "form")
                .getExtraActions(product("buy-price: 1\nsell-price: 1\nui: {actions: {extra: none}}"))));
    }

    @Test
    void searchAndConditionsHideWhatThePlayerMayNotSee() {
        // Search ignores case and matches across shops, returning the example diamond before the
        // market one.
        assertEquals(List.of(shop.getProduct("diamond"), ConfigManager.configManager.getShop("market").getProduct("diamond")),
                ShopHelper.getTargetItems("DIA", player));
        // Surrounding spaces in the query are trimmed.
        assertEquals(List.of(shop.getProduct("stone")), ShopHelper.getTargetItems(" Stone ", player));
        // The sword is hidden by a condition, so its name finds nothing until the player gains
        // permission.
        assertTrue(ShopHelper.getTargetItems("blade", player).isEmpty());
        // Buying a product hidden by its conditions is refused before any money moves.
        shop.getProduct("sword").executeClickAction("buy", ClickType.LEFT, player, 1, 1);
        assertEquals("[UltimateShop] This product is not available to you.", lastMessage(player));
        assertEquals(1000, economy.getBalance(player));
        // The menu has its own condition, button 0 has one, and button 2 copies the conditioned
        // sword product; button 1 is unconditioned.
        ObjectMenu menu = new ObjectMenu("test", yaml("conditions: [ultimateshop.test]\n"
                + "buttons: {0: {conditions: [ultimateshop.test]}, 1: {}, 2: {copy: 'example:sword'}}"));
        assertEquals(List.of(1), List.copyOf(menu.getMenu(MenuSender.of(player, "arcmenu")).keySet()));

        player.setPermission("ultimateshop.vip", true);
        // With the vip permission, a query of two words finds the sword.
        assertEquals(List.of(shop.getProduct("sword")), ShopHelper.getTargetItems("vip blade", player));
        // The menu-level condition still fails, yet the copied sword button now shows; button
        // visibility is checked apart from the menu's own condition.
        assertFalse(menu.getCondition().getAllBoolean(new ObjectThingRun(player)));
        assertEquals(List.of(1, 2), List.copyOf(menu.getMenu(MenuSender.of(player, "arcmenu")).keySet()));
        player.setPermission("ultimateshop.test", true);
        assertTrue(menu.getCondition().getAllBoolean(new ObjectThingRun(player)));
        assertEquals(3, menu.getMenu(MenuSender.of(player, "arcmenu")).size());
    }
}

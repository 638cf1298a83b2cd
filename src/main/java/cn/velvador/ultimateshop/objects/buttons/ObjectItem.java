/*
 * Models one shop product and carries out its trades. clickEvent maps the click to an action id
 * through ConfigManager and hands it to a ProductUIModel action. executeClickAction resolves
 * custom ids to built-in ones, checks that the product is still visible, and dispatches to buy,
 * sell, the buy-more menu or favourites. buy and sell check the economy, limits, money and
 * inventory before changing anything, then move items and money and record use counts in both the
 * player's and the server's caches.
 */
package cn.velvador.ultimateshop.objects.buttons;

import cn.velvador.ultimateshop.gui.ProductUIModel;
import cn.velvador.ultimateshop.managers.CacheManager;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.ErrorManager;
import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.methods.Items.BuildItem;
import cn.velvador.ultimateshop.objects.ObjectPrice;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.caches.ObjectUseTimesCache;
import cn.velvador.ultimateshop.objects.items.ObjectDisplayItem;
import cn.velvador.ultimateshop.objects.menus.MenuSender;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.utils.ItemUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A product of a shop: the item it gives and takes ("item"), what it shows ("display-item", else
 * the item), its prices ("buy-price", "sell-price"), default amounts, daily limits
 * ("limits.player", "limits.server"), and whether it offers sell-all, buy-more and favourites.
 */
public class ObjectItem extends AbstractButton {

    /**
     * The built-in action ids; executeClickAction treats any other id as a custom one from
     * config.yml.
     */
    private static final List<String> ACTIONS = List.of("buy", "sell", "buy-or-sell", "sell-all", "select-amount",
            "add-favourite", "none");

    private final ObjectShop shop;
    private final String product;
    private final ObjectPrice buyPrice;
    private final ObjectPrice sellPrice;
    private final ObjectDisplayItem displayItem;

    public ObjectItem(ObjectShop shop, String product, ConfigurationSection config) {
        super(config);
        this.shop = shop;
        this.product = product;
        this.buyPrice = new ObjectPrice(buttonConfig, "buy-price");
        this.sellPrice = new ObjectPrice(buttonConfig, "sell-price");
        // The display falls back to the item section when display-item is absent or not a section.
        this.displayItem = new ObjectDisplayItem(buttonConfig.isConfigurationSection("display-item")
                ? buttonConfig.getConfigurationSection("display-item") : buttonConfig.getConfigurationSection("item"), this);
    }

    public ObjectShop getShopObject() { return shop; }
    public String getProduct() { return product; }
    public ObjectPrice getBuyPrice() { return buyPrice; }
    public ObjectPrice getRawSellPrice() { return sellPrice; }
    public ObjectDisplayItem getDisplayItemObject() { return displayItem; }
    /**
     * Values below 1, such as 0 or -5, are raised to 1.
     */
    public int getDefaultBuyAmount() { return Math.max(1, buttonConfig.getInt("default-amount.buy", 1)); }
    public int getDefaultSellAmount() { return Math.max(1, buttonConfig.getInt("default-amount.sell", 1)); }
    public boolean isEnableSellAll() { return buttonConfig.getBoolean("sell-all", false); }
    public boolean getBuyMore() { return buttonConfig.getBoolean("buy-more", true); }
    public boolean isAllowFavourite() { return buttonConfig.getBoolean("favourite", true); }
    /**
     * -1, the default, means no player limit; buy tests the limit only when it is 0 or more.
     */
    public int getPlayerLimit() { return buttonConfig.getInt("limits.player", -1); }

    /**
     * The menu of "buy-more-menu", else of config.yml's menu.buy-more-menu; null when not loaded.
     */
    public ObjectMenu getBuyMoreMenu() {
        return ConfigManager.configManager.getMenu(buttonConfig.getString("buy-more-menu",
                ConfigManager.configManager.getString("menu.buy-more-menu", "")));
    }

    public String getDisplayName(Player player) {
        return getDisplayName(player, false);
    }

    /**
     * The display item's name in the player's language as § text, or as plain text.
     */
    public String getDisplayName(Player player, boolean plain) {
        String name = TextUtil.parse(TextUtil.localizeVanillaNames(
                ItemUtil.getItemName(displayItem.getDisplayItem(player).getItemStack()), player));
        // The regex drops each § with the character after it, so §aApple becomes Apple.
        return plain ? name.replaceAll("§.", "") : name;
    }

    @Override
    public ObjectDisplayItem.DisplayItem getDisplayItem(Player player, int amount) {
        return displayItem.getDisplayItem(player, amount);
    }

    /**
     * The item the product gives and takes, for an amount of units.
     */
    public ItemStack getItem(Player player, int amount) {
        // amount multiplies the item section's own amount, so an item of 4 bought 3 times gives a
        // stack of 12.
        return BuildItem.buildItemStack(player, buttonConfig.getConfigurationSection("item"), amount);
    }

    @Override
    public void clickEvent(ClickType type, Player player) {
        String id = ConfigManager.configManager.getClickAction(type, this);
        new ProductUIModel.Action(id, id, type).execute(this, player);
    }

    /**
     * Runs a built-in action, or one defined under config.yml's menu.click-event-actions.<id>,
     * which names its built-in "action" and may fix its "amount". Every refusal is a language
     * message and changes nothing.
     */
    public void executeClickAction(String id, ClickType click, Player player, int buyAmount, int sellAmount) {
        ConfigurationSection custom = ConfigManager.configManager.getSection("menu.click-event-actions." + id);
        if (!ACTIONS.contains(id)) {
            // A custom id runs once, recursing with a built-in id, so it cannot chain to another
            // custom id; a missing or unknown action does nothing. Example: amount 64 replaces
            // both the buy and sell amounts, while 0 or unset keeps the caller's.
            if (custom != null && ACTIONS.contains(custom.getString("action", ""))) {
                int amount = custom.getInt("amount", 0);
                executeClickAction(custom.getString("action"), click, player,
                        amount > 0 ? amount : buyAmount, amount > 0 ? amount : sellAmount);
            }
            return;
        }
        if (id.equals("none")) {
            return;
        }
        // Refuses a product the player's conditions no longer allow, or one that is no longer the
        // shop's object for this key.
        if (shop.getProductNotHidden(MenuSender.of(player, null), this) == null) {
            LanguageManager.languageManager.sendStringText(player, "product-hidden");
            return;
        }
        switch (id) {
            case "buy" -> buy(player, buyAmount);
            case "sell" -> sell(player, sellAmount, false);
            case "buy-or-sell" -> {
                // A product with no buy price sells; one with both prices buys.
                if (buyPrice.empty) {
                    sell(player, sellAmount, false);
                } else {
                    buy(player, buyAmount);
                }
            }
            // The 0 is replaced inside sell, which counts the held units itself.
            case "sell-all" -> sell(player, 0, true);
            case "select-amount" -> MenuStatusManager.menuStatusManager.openBuyMore(player, this);
            // Only add-favourite reaches here, since none returned earlier and each other id has a
            // case.
            default -> {
                // A product with favourite set to false is refused without touching the cache; the
                // favourite menu name defaults to favourite.
                boolean added = isAllowFavourite() && CacheManager.cacheManager.getObjectCache(player)
                        .addFavouriteProduct(ConfigManager.configManager.getString("menu.favourite-menu", "favourite"), this);
                LanguageManager.languageManager.sendStringText(player, added ? "favourite-added" : "favourite-not-added",
                        "item", getDisplayName(player));
            }
        }
    }

    private void buy(Player player, int amount) {
        Economy economy = ObjectPrice.getEconomy();
        if (buyPrice.empty || amount < 1 || economy == null) {
            unavailable(player, "buy");
            return;
        }
        ObjectUseTimesCache uses = CacheManager.cacheManager.getObjectCache(player).getUseTimesCache(this);
        ObjectUseTimesCache serverUses = CacheManager.cacheManager.serverCache.getUseTimesCache(this);
        uses.refreshTimes();
        serverUses.refreshTimes();
        int limit = getPlayerLimit();
        int serverLimit = buttonConfig.getInt("limits.server", -1);
        // Example: limit 10 with 8 already bought refuses 3 (11 > 10) and allows 2 (exactly 10). A
        // limit of 0 refuses every purchase.
        if (limit >= 0 && uses.getBuyTimes() + amount > limit
                || serverLimit >= 0 && serverUses.getBuyTimes() + amount > serverLimit) {
            LanguageManager.languageManager.sendStringText(player, "limit-reached", "item", getDisplayName(player),
                    "limit", String.valueOf(limit >= 0 && uses.getBuyTimes() + amount > limit ? limit : serverLimit));
            return;
        }
        double price = buyPrice.getValue(amount);
        if (!economy.has(player, price)) {
            LanguageManager.languageManager.sendStringText(player, "not-enough-money",
                    "price", buyPrice.getDisplayName(amount));
            return;
        }
        ItemStack stack = getItem(player, amount);
        PlayerInventory inventory = player.getInventory();
        // A clone goes in so stack keeps its full amount for the rollback and the message below.
        Map<Integer, ItemStack> leftover = inventory.addItem(stack.clone());
        if (!leftover.isEmpty()) {
            ItemStack added = stack.clone();
            // With one stack passed, addItem reports what did not fit under key 0, and the part
            // that did fit is taken back out. Example: 64 requested and 40 left over, so 24 are
            // removed again.
            added.setAmount(stack.getAmount() - leftover.get(0).getAmount());
            if (added.getAmount() > 0) {
                inventory.removeItem(added);
            }
            LanguageManager.languageManager.sendStringText(player, "inventory-full");
            return;
        }
        // Money is withdrawn only after the items fit, so a full inventory costs nothing.
        economy.withdrawPlayer(player, price);
        uses.addBuyTimes(amount);
        serverUses.addBuyTimes(amount);
        // The message shows the item count of the stack, while the price is for units.
        LanguageManager.languageManager.sendStringText(player, "buy-success", "item", getDisplayName(player),
                "amount", String.valueOf(stack.getAmount()), "price", buyPrice.getDisplayName(amount));
    }

    /**
     * Sells the amount of units, or with all set as many units as the player holds.
     */
    private void sell(Player player, int amount, boolean all) {
        Economy economy = ObjectPrice.getEconomy();
        // With all set, sell-all must also be enabled on the product.
        if (sellPrice.empty || all && !isEnableSellAll() || economy == null) {
            unavailable(player, all ? "sell-all" : "sell");
            return;
        }
        // One unit is the item section's stack, which may hold more than one item.
        ItemStack unit = getItem(player, 1);
        PlayerInventory inventory = player.getInventory();
        if (all) {
            int held = 0;
            for (ItemStack stack : inventory.getStorageContents()) {
                held += unit.isSimilar(stack) ? stack.getAmount() : 0;
            }
            // Held items become whole units. Example: a unit of 4 with 10 held gives 2 units and
            // leaves 2 items.
            amount = held / unit.getAmount();
        }
        // Nothing is removed unless every unit is present.
        if (amount < 1 || !inventory.containsAtLeast(unit, unit.getAmount() * amount)) {
            LanguageManager.languageManager.sendStringText(player, "not-enough-items", "item", getDisplayName(player));
            return;
        }
        ItemStack taken = unit.clone();
        taken.setAmount(unit.getAmount() * amount);
        inventory.removeItem(taken);
        // Payment is per unit, e.g. price 5 for 2 units deposits 10, while the message shows the
        // item count taken.
        economy.depositPlayer(player, sellPrice.getValue(amount));
        CacheManager.cacheManager.getObjectCache(player).getUseTimesCache(this).addSellTimes(amount);
        CacheManager.cacheManager.serverCache.getUseTimesCache(this).addSellTimes(amount);
        LanguageManager.languageManager.sendStringText(player, "sell-success", "item", getDisplayName(player),
                "amount", String.valueOf(taken.getAmount()), "price", sellPrice.getDisplayName(amount));
    }

    private void unavailable(Player player, String action) {
        // The console error is sent only when no economy is found; the player gets the same
        // message in every case.
        if (ObjectPrice.getEconomy() == null) {
            ErrorManager.errorManager.sendErrorMessage("§cError: No Vault economy is registered.");
        }
        LanguageManager.languageManager.sendStringText(player, "action-unavailable", "action", action,
                "item", getDisplayName(player));
    }
}

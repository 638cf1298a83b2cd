/*
 * Gathers per-product display data for one player viewing a menu: which click actions apply and
 * their labels, which of them serve as primary buttons and which remain as extras, the price line,
 * lore and tooltip. Graphic overrides are read through ConfigManager only for the ore and arcmenu
 * presentations; other presentations get the fallbacks. Each action keeps its click type and runs
 * back through the item.
 */
package cn.velvador.ultimateshop.gui;

import cn.velvador.ultimateshop.api.ShopHelper;
import cn.velvador.ultimateshop.gui.form.FormBuyMoreGUI;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.methods.ModifyDisplayItem;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.utils.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public final class ProductUIModel {

    private final ObjectMenu menu;
    private final Player player;
    /**
     * Compared with equals in getGraphicSetting and getAvailableActions, where form selects the
     * form label texts.
     */
    private final String presentation;

    public ProductUIModel(ObjectMenu menu, Player player, String presentation) {
        this.menu = Objects.requireNonNull(menu);
        this.player = Objects.requireNonNull(player);
        this.presentation = presentation;
    }

    /**
     * Returns the fallback untouched for presentations other than ore and arcmenu; otherwise
     * ConfigManager resolves the path against the menu and button configs, with the fallback as
     * default.
     */
    private Object getGraphicSetting(ObjectItem item, String path, Object fallback) {
        if (!presentation.equals("ore") && !presentation.equals("arcmenu")) {
            return fallback;
        }
        return ConfigManager.configManager.getProductUISetting(menu.getConfig(), item.getButtonConfig(), path, fallback);
    }

    public record Action(String id, String label, ClickType click) {
        public void execute(ObjectItem item, Player player) {
            execute(item, player, item.getDefaultBuyAmount(), item.getDefaultSellAmount());
        }

        public void execute(ObjectItem item, Player player, int buyAmount, int sellAmount) {
            // Players reported by CommonUtil.isBedrockPlayer get the buy-more form for
            // select-amount instead of the item's click handling.
            if (id.equals("select-amount") && CommonUtil.isBedrockPlayer(player)) {
                new FormBuyMoreGUI(player, item).openGUI(true);
                return;
            }
            item.executeClickAction(id, click, player, buyAmount, sellAmount);
        }
    }

    /**
     * Walks every ClickType and keeps only the first click mapped to each action id, so actions
     * come out in ClickType order without duplicates. Actions that cannot apply are dropped, e.g.
     * buy with an empty buy price, sell-all without a sell price or with sell-all disabled,
     * select-amount without a buy-more menu.
     */
    public List<Action> getAvailableActions(ObjectItem item) {
        Map<String, Action> actions = new LinkedHashMap<>();
        for (ClickType click : ClickType.values()) {
            String id = ConfigManager.configManager.getClickAction(click, item);
            if (id.equals("none") || actions.containsKey(id)
                    || id.equals("buy") && item.getBuyPrice().empty
                    || id.equals("sell") && item.getRawSellPrice().empty
                    || id.equals("buy-or-sell") && item.getBuyPrice().empty && item.getRawSellPrice().empty
                    || id.equals("sell-all") && (item.getRawSellPrice().empty || !item.isEnableSellAll())
                    || id.equals("select-amount") && (!item.getBuyMore() || item.getBuyMoreMenu() == null)
                    || id.equals("add-favourite") && !item.isAllowFavourite()) {
                continue;
            }
            // A custom action section can limit itself to items with a buy price or a sell price.
            ConfigurationSection custom = ConfigManager.configManager.getSection("menu.click-event-actions." + id);
            if (custom != null && (custom.getBoolean("buy-only", false) && item.getBuyPrice().empty
                    || custom.getBoolean("sell-only", false) && item.getRawSellPrice().empty)) {
                continue;
            }
            // Text key for the label: buy-or-sell uses sell when there is no buy price and buy
            // otherwise; select-amount uses buy-more.
            String key = id.equals("buy-or-sell") ? (item.getBuyPrice().empty ? "sell" : "buy")
                    : id.equals("select-amount") ? "buy-more" : id;
            // Custom actions are labelled with their display-name, falling back to the id;
            // built-in ones use the menu renderer text for the form or dialog presentation with
            // the item name filled in.
            String label = custom == null
                    ? ConfigManager.configManager.getMenuRendererText(menu.getConfig(), player,
                    presentation.equals("form") ? "form" : "dialog",
                    "info.buttons." + key, id, "item-name", item.getDisplayName(player))
                    : custom.getString("display-name", id);
            // A configured graphic label string replaces either label, with item-name substituted.
            Object configuredLabel = getGraphicSetting(item, "actions.labels." + id, null);
            if (configuredLabel instanceof String text) {
                label = CommonUtil.modifyString(player, text, "item-name", item.getDisplayName(player));
            }
            actions.put(id, new Action(id, label, click));
        }
        return new ArrayList<>(actions.values());
    }

    /**
     * Picks at most two actions named by actions.primary, default buy then sell. If buy is wanted
     * while a buy price exists, or sell while only a sell price exists, and that action is
     * unmapped, buy-or-sell stands in. With only buy-or-sell mapped and both prices set, buy finds
     * buy-or-sell and sell finds nothing, giving one primary action.
     */
    public List<Action> getPrimaryActions(ObjectItem item) {
        Object setting = getGraphicSetting(item, "actions.primary", List.of("buy", "sell"));
        // A non-list setting falls back to the default ids; list entries are matched through
        // String.valueOf.
        List<?> ids = setting instanceof List<?> list ? list : List.of("buy", "sell");
        List<Action> available = getAvailableActions(item);
        List<Action> result = new ArrayList<>();
        for (Object name : ids) {
            Action found = available.stream().filter(a -> a.id().equals(String.valueOf(name))).findFirst().orElse(null);
            if (found == null && ("buy".equals(name) && !item.getBuyPrice().empty
                    || "sell".equals(name) && item.getBuyPrice().empty && !item.getRawSellPrice().empty)) {
                found = available.stream().filter(a -> a.id().equals("buy-or-sell")).findFirst().orElse(null);
            }
            if (found != null && !result.contains(found) && result.size() < 2) {
                result.add(found);
            }
        }
        return result;
    }

    /**
     * Leaves out primary actions, and buy-or-sell when the side it would stand for (sell with no
     * buy price, else buy) is already primary. A list setting keeps only the listed ids, auto
     * keeps all the rest, and any other value keeps none.
     */
    public List<Action> getExtraActions(ObjectItem item) {
        List<Action> primary = getPrimaryActions(item);
        Object setting = getGraphicSetting(item, "actions.extra", "auto");
        List<Action> result = new ArrayList<>();
        for (Action action : getAvailableActions(item)) {
            if (primary.stream().anyMatch(a -> a.id().equals(action.id()))
                    || action.id().equals("buy-or-sell") && primary.stream()
                    .anyMatch(a -> a.id().equals(item.getBuyPrice().empty ? "sell" : "buy"))) {
                continue;
            }
            if (setting instanceof List<?> list && !list.contains(action.id())
                    || !(setting instanceof List) && !"auto".equals(setting)) {
                continue;
            }
            result.add(action);
        }
        return result;
    }

    /**
     * Returns an empty string when price.enabled is false; otherwise picks the format for
     * only-sell, only-buy or both and joins the display item's price lines into one line with ' |
     * '.
     */
    public String getPriceLine(ObjectItem item) {
        Object enabled = getGraphicSetting(item, "price.enabled", true);
        if (Boolean.FALSE.equals(enabled)) {
            return "";
        }
        String kind = item.getBuyPrice().empty ? "only-sell"
                : item.getRawSellPrice().empty ? "only-buy" : "both";
        Object format = getGraphicSetting(item, "price.formats." + kind, null);
        return item.getDisplayItemObject().getDisplayItem(player)
                .getPriceExtraLine(format instanceof String text ? text : null).replace("\n", " | ");
    }

    /**
     * The presentation argument is passed on for the lore and is independent of the presentation
     * field.
     */
    public List<String> getLore(ObjectItem item, String presentation) {
        return ModifyDisplayItem.getModifiedLore(player, item, item.getDefaultBuyAmount(),
                item.getDefaultSellAmount(), presentation);
    }

    public List<String> getTooltip(ObjectItem item) {
        return getTooltip(item, "arcmenu-hover");
    }

    /**
     * Name line first, then the hover lore; the price line is appended only when the hover lore is
     * empty and the price line itself is not.
     */
    public List<String> getTooltip(ObjectItem item, String presentation) {
        List<String> result = new ArrayList<>();
        result.add(item.getDisplayName(player, false));
        result.addAll(getHoverLore(item, presentation));
        if (result.size() == 1) {
            String price = getPriceLine(item);
            if (!price.isEmpty()) {
                result.add(price);
            }
        }
        return result;
    }

    /**
     * Uses the item's default buy and sell amounts.
     */
    public List<String> getHoverLore(ObjectItem item, String presentation) {
        return getHoverLore(item, item.getDefaultBuyAmount(), item.getDefaultSellAmount(), presentation);
    }

    public List<String> getHoverLore(ObjectItem item, int buyAmount, int sellAmount, String presentation) {
        return ShopHelper.getProductInfoContent(player, item, buyAmount, sellAmount, presentation);
    }
}

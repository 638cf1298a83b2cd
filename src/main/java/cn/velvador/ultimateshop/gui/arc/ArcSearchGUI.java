/*
 * Renders a search menu on ArcMenu on top of the common GUI. Each prepareMenu call adds action
 * buttons, state buttons, result cards and an optional no-result button to menuButtons and
 * menuItems, all driven by the current searchKeyword. Clicking an input action starts a chat
 * prompt, and its answer is stored as the keyword before the GUI is reopened, which rebuilds the
 * menu with the new filter. Input slots are kept out of rendering, and result cards count as
 * product cards.
 */
package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.api.ShopHelper;
import cn.velvador.ultimateshop.gui.Prompt;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.buttons.ObjectSearchActionButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectSearchNoResultButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectSearchResultButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectSearchStateButton;
import cn.velvador.ultimateshop.objects.menus.ObjectSearchMenu;
import cn.velvador.ultimateshop.utils.CommonUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

final class ArcSearchGUI extends ArcCommonGUI {

    private final ObjectSearchMenu searchMenu;
    /**
     * The keyword is kept as typed and is empty when there is no filter, which is the case on the
     * first render.
     */
    private String searchKeyword = "";

    ArcSearchGUI(Player player, ObjectSearchMenu searchMenu, boolean bypass,
                 ArcMenuRuntime runtime) {
        super(player, searchMenu, bypass, runtime);
        this.searchMenu = searchMenu;
    }

    @Override
    protected void prepareMenu() {
        super.prepareMenu();
        // The title is assigned after super.prepareMenu, so this value is the one in effect.
        title = TextUtil.withPAPI(CommonUtil.parseLang(player, searchMenu.getString("title", "Search")), player);
        // Action and state buttons must sit in slots 0 to size-1, with size defaulting to 54;
        // buttons outside that range are skipped.
        int maxSize = searchMenu.getInt("size", 54);

        for (Map.Entry<Integer, ObjectSearchActionButton> entry : searchMenu.getActionButtons().entrySet()) {
            if (entry.getKey() < 0 || entry.getKey() >= maxSize) {
                continue;
            }
            menuButtons.put(entry.getKey(), entry.getValue());
            menuItems.put(entry.getKey(), entry.getValue().getDisplayItem(player, 1).getItemStack());
        }

        // Only the normalized keyword decides whether a filter exists; when it is empty, no search
        // is run and the match list is empty.
        String keyword = TextUtil.normalizeText(searchKeyword);
        List<ObjectItem> matchedItems = keyword.isEmpty() ? List.of() : ShopHelper.getTargetItems(keyword, player);
        boolean hasFilter = !keyword.isEmpty();
        // The shown name uses the trimmed raw keyword, or the language text for an empty name when
        // it is blank.
        String nameValue = searchKeyword.trim().isEmpty()
                ? LanguageManager.languageManager.getStringText(player, "plugin.search-gui-name-empty")
                : searchKeyword.trim();
        for (Map.Entry<Integer, ObjectSearchStateButton> entry : searchMenu.getStateButtons().entrySet()) {
            if (entry.getKey() < 0 || entry.getKey() >= maxSize) {
                continue;
            }
            menuButtons.put(entry.getKey(), entry.getValue());
            // A state button gets the total match count and the count actually shown, which is
            // capped by the result slots. For example, 30 matches and 21 result slots give 30 and
            // 21.
            menuItems.put(entry.getKey(), entry.getValue().buildDisplayItem(player, hasFilter,
                    matchedItems.size(), Math.min(matchedItems.size(), searchMenu.getResultSlots().size()), 0, nameValue));
        }

        // Matches fill the result slots in list order, and matches beyond the number of slots are
        // not shown.
        for (int i = 0; i < Math.min(matchedItems.size(), searchMenu.getResultSlots().size()); i++) {
            int slot = searchMenu.getResultSlots().get(i);
            ObjectSearchResultButton button = new ObjectSearchResultButton(matchedItems.get(i), searchMenu.getResultLore());
            menuButtons.put(slot, button);
            menuItems.put(slot, button.getDisplayItem(player, 1).getItemStack());
        }

        // The no-result button appears only when a filter is set and nothing matched; with an
        // empty keyword no search ran, so it stays hidden.
        if (matchedItems.isEmpty() && hasFilter) {
            ObjectSearchNoResultButton noResult = searchMenu.getNoResultButton();
            int slot = searchMenu.getNoResultSlot();
            if (noResult != null && slot >= 0 && slot < maxSize) {
                menuButtons.put(slot, noResult);
                menuItems.put(slot, noResult.buildDisplayItem(player, 0, nameValue));
            }
        }
    }

    @Override
    protected ObjectItem product(int slot) {
        // A result card supplies its wrapped item as the product; any other slot defers to the
        // parent lookup.
        return buttons.get(slot) instanceof ObjectSearchResultButton result ? result.getItem() : super.product(slot);
    }

    @Override
    protected boolean shouldRenderSlot(int slot) {
        return !searchMenu.getInputSlots().contains(slot);
    }

    @Override
    protected boolean isProductCard(int slot) {
        return super.isProductCard(slot) || buttons.get(slot) instanceof ObjectSearchResultButton;
    }

    @Override
    protected void dispatchClick(int slot, ClickType clickType) {
        // Action buttons take priority over whatever else occupies the slot.
        ObjectSearchActionButton action = searchMenu.getActionButton(slot);
        if (action != null) {
            switch (action.getActionType()) {
                case "input-name", "search-name" -> promptName();
                // Only the keyword is cleared here; the cleared filter is used the next time
                // prepareMenu runs.
                case "clear-search" -> searchKeyword = "";
                // Unrecognized action types do nothing, but the click is still consumed.
                default -> {
                }
            }
            return;
        }
        if (buttons.get(slot) instanceof ObjectSearchResultButton result) {
            // Result clicks go straight to the item's own click handler with the click type.
            result.getItem().clickEvent(clickType, player);
            return;
        }
        super.dispatchClick(slot, clickType);
    }

    private void promptName() {
        MenuStatusManager.menuStatusManager.startPrompt(player, new Prompt(
                LanguageManager.languageManager.getStringText(player, "plugin.search-gui-name-input",
                        "&fType the item name you want to search in chat. Type {value} to remove the name filter.",
                        "value", ConfigManager.configManager.getStringWithLang(player,
                                "menu.search-gui.prompt.clear-keyword")),
                (p, input) -> {
                    // A null answer is treated as an empty string, which removes the filter.
                    String value = input == null ? "" : input.trim();
                    // "clear" or the configured clear keyword removes the name filter
                    if (value.equalsIgnoreCase("clear")
                            || value.equalsIgnoreCase(ConfigManager.configManager.getStringWithLang(player,
                            "menu.search-gui.prompt.clear-keyword"))) {
                        value = "";
                    }
                    searchKeyword = value;
                    // Reopening rebuilds the menu so the new keyword takes effect; the cancel
                    // callback below reopens with the keyword unchanged.
                    openGUI(true);
                },
                p -> openGUI(true),
                false
        ));
    }
}

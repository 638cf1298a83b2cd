/*
 * Shows the player's favourite products for one favourite menu as cards and lets them reorder or
 * remove them in an edit mode. prepareMenu reads the player's cache, fills the configured result
 * slots in order, pads the rest with the empty button and places the edit-mode toggle. Clicks on
 * the toggle flip the editing flag; clicks on results either run the product's own click or, while
 * editing, move or remove the favourite in the cache. In edit mode each result card reserves space
 * at its bottom and draws three buttons that replay the matching click types through click.
 */
package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.managers.CacheManager;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.objects.buttons.AbstractButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectFavouriteEditModeButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectFavouriteEmptyButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectFavouriteResultButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.caches.FavouriteProductReference;
import cn.velvador.ultimateshop.objects.caches.ObjectCache;
import cn.velvador.ultimateshop.objects.menus.ObjectFavouriteMenu;
import cn.velvador.ultimateshop.utils.CommonUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

final class ArcFavouriteGUI extends ArcCommonGUI {
    private final ObjectFavouriteMenu favouriteMenu;
    /**
     * Mutable so the toggle can switch modes; result buttons copy it when built, and isEditing
     * reads that copy rather than this field.
     */
    private boolean editing;

    ArcFavouriteGUI(Player player, ObjectFavouriteMenu menu, boolean bypass, boolean editing, ArcMenuRuntime runtime) {
        super(player, menu, bypass, runtime);
        favouriteMenu = menu;
        this.editing = editing;
    }

    @Override
    protected void prepareMenu() {
        super.prepareMenu();
        title = TextUtil.withPAPI(CommonUtil.parseLang(player, favouriteMenu.getString("title", "Favourite")), player);
        ObjectCache cache = CacheManager.cacheManager.getObjectCache(player);
        // With no cache for the player, the menu shows no results, only empty buttons and the
        // toggle.
        Map<FavouriteProductReference, ObjectItem> products = cache == null
                ? Collections.emptyMap()
                : cache.getResolvedFavouriteProducts(favouriteMenu.getName());
        int amount = products.size();
        int displayed = 0;
        int size = favouriteMenu.getInt("size", 54);
        for (Map.Entry<FavouriteProductReference, ObjectItem> entry : products.entrySet()) {
            // Favourites beyond the number of result slots are not shown, but amount still counts
            // them: 7 favourites with 5 slots fill all 5 and pass 7 to the empty and edit buttons.
            if (displayed >= favouriteMenu.getResultSlots().size()) {
                break;
            }
            int slot = favouriteMenu.getResultSlots().get(displayed);
            // displayed is the favourite's position in the cache order, which handleEdit later
            // uses for moves and removal.
            ObjectFavouriteResultButton button = new ObjectFavouriteResultButton(entry.getValue(), displayed, editing ? favouriteMenu.getEditingResultLore() : favouriteMenu.getResultLore(), editing);
            menuButtons.put(slot, button);
            menuItems.put(slot, button.getDisplayItem(player, 1).getItemStack());
            displayed++;
        }
        ObjectFavouriteEmptyButton emptyButton = favouriteMenu.getEmptyButton();
        if (emptyButton != null) {
            for (int i = displayed; i < favouriteMenu.getResultSlots().size(); i++) {
                int slot = favouriteMenu.getResultSlots().get(i);
                menuButtons.put(slot, emptyButton);
                // Empty slots get a 1-based position: with 3 favourites and 5 slots, the last two
                // show positions 4 and 5.
                menuItems.put(slot, emptyButton.buildDisplayItem(player, amount, i + 1));
            }
        }
        ObjectFavouriteEditModeButton editButton = favouriteMenu.getEditModeButton();
        int editSlot = favouriteMenu.getEditModeSlot();
        // The toggle is placed only when its slot lies within the menu size; a negative slot means
        // it is not placed.
        if (editButton != null && editSlot >= 0 && editSlot < size) {
            menuButtons.put(editSlot, editButton);
            menuItems.put(editSlot, editButton.getDisplayItem(player, editing, amount).getItemStack());
        }
    }

    @Override
    protected ObjectItem product(int slot) {
        // While editing, no slot counts as a product, so cards draw description and edit buttons
        // instead of price, tooltip and product actions.
        if (editing) {
            return null;
        }
        return buttons.get(slot) instanceof ObjectFavouriteResultButton result
                ? result.getItem()
                : super.product(slot);
    }

    @Override
    protected boolean isProductCard(int slot) {
        // Result buttons stay product cards in edit mode even though product() then returns null.
        return super.isProductCard(slot) || buttons.get(slot) instanceof ObjectFavouriteResultButton;
    }

    @Override
    protected void dispatchClick(int slot, ClickType type) {
        // Checked by slot before the button lookup, so the toggle only flips the flag and never
        // reaches the button's own click.
        if (slot == favouriteMenu.getEditModeSlot() && favouriteMenu.getEditModeButton() != null) {
            editing = !editing;
            return;
        }
        AbstractButton button = buttons.get(slot);
        if (button instanceof ObjectFavouriteResultButton result) {
            if (editing) {
                handleEdit(type, result.getIndex(), result.getItem());
            } else {
                // Outside edit mode the click goes to the underlying product, as on a normal shop
                // card.
                result.getItem().clickEvent(type, player);
            }
            return;
        }
        // Empty and toggle buttons do nothing here; the toggle only acts through the slot check
        // above.
        if (button instanceof ObjectFavouriteEmptyButton || button instanceof ObjectFavouriteEditModeButton) {
            return;
        }
        super.dispatchClick(slot, type);
    }

    private void handleEdit(ClickType type, int index, ObjectItem item) {
        ObjectCache cache = CacheManager.cacheManager.getObjectCache(player);
        if (cache == null) {
            return;
        }
        // Left moves the favourite one place earlier, right one place later; bounds are left to
        // the cache.
        if (type == ClickType.LEFT) {
            cache.moveFavouriteProduct(favouriteMenu.getName(), index, index - 1);
        } else if (type == ClickType.RIGHT) {
            cache.moveFavouriteProduct(favouriteMenu.getName(), index, index + 1);
        } else if (type == ClickType.DROP || type == ClickType.CONTROL_DROP || type == ClickType.MIDDLE) {
            // The removal message is sent only when the cache reports that something was removed.
            if (cache.removeFavouriteProduct(favouriteMenu.getName(), item)) {
                LanguageManager.languageManager.sendStringText(player, "favourite-removed", "item", item.getDisplayName(player), "menu", favouriteMenu.getName());
            }
        }
    }

    private boolean isEditing(int slot) {
        return buttons.get(slot) instanceof ObjectFavouriteResultButton favourite && favourite.isEditing();
    }

    @Override
    protected double cardActionHeight(int slot) {
        // Reserves button height plus bottom inset: with values of 27 and 6 the description ends
        // 33 units higher.
        return isEditing(slot) ? number("cards.button-height", 27, 18, 36) + number("cards.buttons.inset-bottom", 6, 3, 16) : 0;
    }

    @Override
    protected void renderCardActions(int slot, double x, double y, double width, double height) {
        if (!isEditing(slot)) {
            return;
        }
        String[] keys = {"forward", "backward", "remove"};
        String[] fallbacks = {"Move Forward", "Move Backward", "Remove"};
        ClickType[] clicks = {ClickType.LEFT, ClickType.RIGHT, ClickType.DROP};
        double inset = number("cards.buttons.inset-x", 4, 2, 16);
        double gap = number("cards.buttons.gap", 3, 2, 12);
        // Splits the width into three equal buttons: with width 100, inset 4 and gap 3 each is
        // (100 - 8 - 6) / 3 ≈ 28.7 wide.
        double buttonWidth = (width - inset * 2 - gap * 2) / 3;
        double buttonHeight = number("cards.button-height", 27, 18, 36);
        for (int i = 0; i < keys.length; i++) {
            ClickType click = clicks[i];
            String label = ConfigManager.configManager.getMenuRendererText(getMenu().getConfig(), player, "form", "favourite-edit.buttons." + keys[i], fallbacks[i]);
            // Each button replays a fixed click type, so "remove" goes through click and
            // dispatchClick as DROP and reaches handleEdit's removal branch.
            button("slot:" + slot + ":edit:" + keys[i],
                    x + inset + i * (buttonWidth + gap),
                    y + height - buttonHeight - number("cards.buttons.inset-bottom", 6, 3, 16),
                    buttonWidth, buttonHeight, text("favourite-edit." + keys[i], label), List.of(label),
                    type -> click(slot, click));
        }
    }
}

/*
 * Draws each menu slot as a card in the arc menu and routes card clicks back to the slot's button.
 * Slot-wide overlays, hit filtering, scroll handling and the details panel are handed to an
 * ArcInfoGUI, which also supplies price lines, the selected-card state and per-product action
 * buttons. renderElement takes a card's geometry from the layout element and fills it using
 * overridable hooks (item, amount, lore, reserved action height, extra actions). click checks
 * visibility before dispatching and then calls constructGUI when usable() allows it.
 */
package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.gui.MenuUILayout;
import cn.velvador.ultimateshop.gui.ProductUIModel;
import cn.velvador.ultimateshop.objects.buttons.AbstractButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectCopyItem;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.MenuSender;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.utils.ItemUtil;

import com.fentai.arcmenu.api.ArcMenuScrollEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class ArcCommonGUI extends ArcMenuGUI {
    /**
     * Built for the "arcmenu" sender type; renderElement uses it only for the hover tooltip of
     * product cards.
     */
    protected final ProductUIModel controls;
    /**
     * Shares this GUI instance, so the info view can read its slots and buttons while this class
     * forwards the render, scroll and hit callbacks to it.
     */
    private final ArcInfoGUI info;

    protected ArcCommonGUI(Player player, ObjectMenu menu, boolean bypass, ArcMenuRuntime runtime) {
        super(player, menu, bypass, runtime);
        controls = new ProductUIModel(menu, player, "arcmenu");
        info = new ArcInfoGUI(this);
    }

    @Override
    protected void prepareRender() {
        info.prepareRender();
    }

    @Override
    protected void renderOverlays(int accent) {
        info.render(accent);
    }

    @Override
    protected boolean hasDetails() {
        return info.hasDetails();
    }

    @Override
    protected boolean acceptsHit(String id) {
        return info.acceptsHit(id);
    }

    @Override
    protected boolean handleScroll(ArcMenuScrollEvent event, Hit target) {
        return info.handleScroll(event);
    }

    @Override
    protected boolean isProductCard(int slot) {
        // Copy items count as product cards even though product() returns null for them, because
        // they are not ObjectItem.
        return product(slot) != null || buttons.get(slot) instanceof ObjectCopyItem;
    }

    /**
     * The item stored for the slot wins; the button's display item at amount 1 is used only when
     * no item was stored. A slot with neither gives null, and renderElement then skips it.
     */
    protected ItemStack cardItem(int slot) {
        ItemStack item = menuItems.get(slot);
        return item == null && buttons.get(slot) != null
                ? buttons.get(slot).getDisplayItem(player, 1).getItemStack() : item;
    }

    protected int cardAmount(int slot, ItemStack stack) {
        return stack.getAmount();
    }

    /**
     * Hook; by default a single item shows no count badge, so amount 2 shows "×2" and amount 1
     * shows nothing.
     */
    protected boolean showAmount(int slot, int amount) {
        return amount > 1;
    }

    /**
     * Hook for the height reserved at the bottom of the card for action buttons; renderElement
     * subtracts it from the description area.
     */
    protected double cardActionHeight(int slot) {
        return 0;
    }

    protected void renderCardActions(int slot, double x, double y, double width, double height) {
    }

    protected List<String> cardLore(int slot, ItemStack stack) {
        return lore(stack);
    }

    /**
     * Null for any non-ObjectItem button, which makes renderElement draw a description instead of
     * a price.
     */
    protected ObjectItem product(int slot) {
        return buttons.get(slot) instanceof ObjectItem item ? item : null;
    }

    /**
     * Matches by identity to find the item's slot so the info view can mark that card as selected;
     * -1 is passed when the item is not on any slot.
     */
    void openInfo(ObjectItem item) {
        for (int slot : buttons.keySet()) {
            if (product(slot) == item) {
                info.open(slot, item);
                return;
            }
        }
        info.open(-1, item);
    }

    /**
     * Empty slots have no button and are ignored.
     */
    protected void dispatchClick(int slot, ClickType type) {
        AbstractButton button = buttons.get(slot);
        if (button != null) {
            button.clickEvent(type, player);
        }
    }

    /**
     * Every check uses the "arcmenu" sender, and the item must still have a product that is not
     * hidden for this player.
     */
    final boolean visible(ObjectItem item) {
        return canDisplayMenu()
                && item.isVisibleInMenu("arcmenu")
                && item.canDisplay(MenuSender.of(player, "arcmenu"))
                && item.getShopObject().getProductNotHidden(MenuSender.of(player, "arcmenu"), item) != null;
    }

    @Override
    protected void renderElement(MenuUILayout.Element element, int accent) {
        int slot = element.slot();
        MenuUILayout.Box box = element.bounds();
        double x = box.x();
        double y = box.y();
        double cw = box.width();
        double ch = box.height();
        ItemStack stack = cardItem(slot);
        // Air or missing items leave the slot blank with no hit area, so they cannot be clicked.
        if (stack == null || stack.getType().isAir()) {
            return;
        }
        if (!shouldRenderSlot(slot)) {
            return;
        }
        String id = "slot:" + slot;
        // Slots whose layout appearance is "button" get a plain labelled button and none of the
        // card decoration below.
        if (element.appearance().equals("button")) {
            button(id, x, y, cw, ch, ItemUtil.getItemName(stack), lore(stack), type -> click(slot, type));
            return;
        }
        boolean isSelected = info.isSelected(slot);
        // The edge is drawn one unit larger on every side, so only a two-unit frame remains
        // visible around the panel.
        panel(id + ":edge", x - 1, y - 1, cw + 2, ch + 2, isSelected ? accent : color("border", -14339251), 2);
        panel(id + ":panel", x, y, cw, ch, color("card", -602661328), 3);
        item(id + ":icon", x + cw / 2, y + ch * 0.22, Math.min(number("cards.icon-size", 28, 12, 38), ch * 0.3), stack, 5);
        int displayAmount = cardAmount(slot, stack);
        if (showAmount(slot, displayAmount)) {
            label(id + ":count", x + cw / 2, y + 14, "&b×" + displayAmount, 0.65, cw / 2 - 5);
        }
        label(id + ":name", x + 5, y + ch * 0.46, ItemUtil.getItemName(stack), number("cards.name-size", 0.8, 0.5, 1.2), cw - 10);
        ObjectItem product = product(slot);
        double fontSize = number("cards.price-size", 0.65, 0.5, 1);
        // Non-product cards show wrapped lore between 58% of the card height and the bottom, minus
        // 6 and any reserved action height.
        if (product == null) {
            double top = y + ch * 0.58;
            double bottom = y + ch - 6 - cardActionHeight(slot);
            // Characters per line come from the text width divided by the font size: with cw 100
            // and size 0.65 that is (int)(90 / 0.65) = 138.
            List<String> lines = ArcMenuLayout.wrap(cardLore(slot, stack), Math.max(1, (int) ((cw - 10) / fontSize)));
            // Lines allowed are the free height over 10 × fontSize: with ch 120, no actions and
            // size 0.65, (120 - 6 - 69.6) / 6.5 = 6.8, so 6 lines.
            int limit = Math.max(0, (int) ((bottom - top) / (10.0 * fontSize)));
            if (limit > 0 && !lines.isEmpty()) {
                boolean truncated = lines.size() > limit;
                lines = new ArrayList<>(lines.subList(0, Math.min(limit, lines.size())));
                if (truncated) {
                    int last = lines.size() - 1;
                    // The ellipsis is appended before shortening, so the last kept line ends in
                    // "…" even when the line already fit the width.
                    lines.set(last, ArcMenuLayout.ellipsize(lines.get(last) + "…", Math.max(1, (int) ((cw - 10) / fontSize))));
                }
                label(id + ":description", x + 5, ArcMenuLayout.textAnchorY(top, lines.size() * 10 * fontSize, fontSize, 0), String.join("\n", lines), fontSize, cw - 10);
            }
        } else if (!info.priceLine(product).isEmpty()) {
            label(id + ":price", x + 5, y + ch * 0.62, info.priceLine(product), fontSize, cw - 10);
        }
        // The hover text is the lore for plain cards and the product tooltip for products; both
        // route through click so the visibility checks apply.
        addHit(id, x, y, cw, ch, product == null ? cardLore(slot, stack) : controls.getTooltip(product), type -> click(slot, type));
        renderCardActions(slot, x, y, cw, ch);
        if (product != null) {
            info.renderProductActions(slot, x, y, cw, ch);
        }
    }

    protected void click(int slot, ClickType type) {
        AbstractButton button = buttons.get(slot);
        // A button that is hidden or not displayable for this player ignores clicks even if its
        // card is still drawn.
        if (button != null && (!button.isVisibleInMenu("arcmenu") || !button.canDisplay(MenuSender.of(player, "arcmenu")))) {
            return;
        }
        ObjectItem product = product(slot);
        if (product != null && !visible(product)) {
            return;
        }
        dispatchClick(slot, type);
        // constructGUI runs only when usable() allows it, after the button has acted.
        if (usable()) {
            constructGUI();
        }
    }
}

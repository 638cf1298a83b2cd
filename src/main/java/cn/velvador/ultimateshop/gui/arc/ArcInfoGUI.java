/*
 * Keeps which product card has its details open (slot, item and chosen amount) for one
 * ArcCommonGUI, and draws them with that GUI's panel, label, item and button helpers. open sets
 * this state and renders. While item is non-null, acceptsHit and handleScroll let the overlay take
 * the input. Running an action rebuilds the whole GUI through constructGUI, and prepareRender
 * closes the details of a product that is no longer visible.
 */
package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.gui.ProductUIModel;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.utils.ItemUtil;

import com.fentai.arcmenu.api.ArcMenuScrollEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The product details overlay of an ArcCommonGUI: icon, name, hover lore for the chosen amount,
 * the amount with minus and plus, buy and sell, the extra actions and close. It also draws the
 * primary action buttons of each product card.
 */
final class ArcInfoGUI {

    /**
     * setAmount keeps the chosen amount between 1 and this value.
     */
    private static final int MAX_AMOUNT = 2304;

    private final ArcCommonGUI gui;
    private ObjectItem item;
    /**
     * -1, together with a null item, means no details are open.
     */
    private int slot = -1;
    private int amount = 1;

    ArcInfoGUI(ArcCommonGUI gui) {
        this.gui = gui;
    }

    void open(int slot, ObjectItem item) {
        this.slot = slot;
        this.item = item;
        // Each opening starts from the product's default buy amount.
        this.amount = item.getDefaultBuyAmount();
        if (gui.usable()) {
            gui.render();
        }
    }

    boolean hasDetails() {
        return item != null;
    }

    boolean isSelected(int slot) {
        return item != null && this.slot == slot;
    }

    /**
     * While details are open only their own hits count.
     */
    boolean acceptsHit(String id) {
        // With details open, card buttons such as "more:" and "slot:" ids are ignored; only
        // "details" ids, minus and plus pass.
        return item == null || id.startsWith("details") || id.equals("minus") || id.equals("plus");
    }

    /**
     * With details open, scrolling changes the amount instead of the page.
     */
    boolean handleScroll(ArcMenuScrollEvent event) {
        if (item == null) {
            return false;
        }
        // signum moves the amount by one per event however many steps it has: steps of -3 subtract
        // 1.
        setAmount(amount + Integer.signum(event.getSteps()));
        gui.render();
        return true;
    }

    /**
     * Details of a product the player may no longer see are closed.
     */
    void prepareRender() {
        if (item != null && !gui.visible(item)) {
            item = null;
            slot = -1;
        }
    }

    String priceLine(ObjectItem product) {
        return gui.controls.getPriceLine(product);
    }

    void render(int accent) {
        if (item == null) {
            return;
        }
        // For a 400 by 300 layout: width min(360, 364) = 360, height min(279, 264) = 264, x = 20
        // and y = 18, centring the panel.
        double width = Math.min(360, gui.layout.getWidth() - 36);
        double height = Math.min(279, gui.layout.getHeight() - 36);
        double x = (gui.layout.getWidth() - width) / 2;
        double y = (gui.layout.getHeight() - height) / 2;
        double padding = gui.number("cards.padding", 9, 3, 16);
        // The edge panel is one pixel larger on each side, so it shows as an accent border behind
        // the panel.
        gui.panel("details:edge", x - 1, y - 1, width + 2, height + 2, accent, 0);
        gui.panel("details:panel", x, y, width, height, gui.color("card", -602661328), 1);
        gui.item("details:icon", x + padding + 14, y + padding + 14, 28, item.getDisplayItem(gui.getPlayer(), 1).getItemStack(), 3);
        gui.label("details:name", x + padding + 36, ArcMenuLayout.textCenterY(y + padding, 28, 1),
                ItemUtil.getItemName(item.getDisplayItem(gui.getPlayer(), 1).getItemStack()), 1, width - 2 * padding - 36, 3);
        // Lore is drawn at size 0.7, so the wrap width in font pixels is the box width divided by
        // 0.7: (360 - 18) / 0.7 gives 488.
        List<String> lore = ArcMenuLayout.wrap(gui.controls.getHoverLore(item, amount, amount, "arcmenu").stream()
                .map(gui::parse).toList(), (int) ((width - 2 * padding) / 0.7));
        double loreTop = y + padding + 36;
        // rowTop is the amount row. Below it there is room for two action rows, each 33 pixels
        // apart.
        double rowTop = y + height - padding - 27 * 3 - 12;
        // Lines are 7 pixels tall at size 0.7. With y 18, height 264 and padding 9: loreTop 63,
        // rowTop 180, so at most 16 lines fit.
        lore = lore.subList(0, Math.min(lore.size(), Math.max(0, (int) ((rowTop - loreTop) / 7))));
        if (!lore.isEmpty()) {
            gui.label("details:lore", x + padding, ArcMenuLayout.textAnchorY(loreTop, lore.size() * 7, 0.7, 0),
                    String.join("\n", lore), 0.7, width - 2 * padding, 3);
        }
        gui.button("minus", x + padding, rowTop, 36, 27, "-", List.of(), type -> setAmount(amount - 1));
        gui.label("amount", x + padding + 44, ArcMenuLayout.textCenterY(rowTop, 27, 1), "×" + amount, 1, 60, 3);
        gui.button("plus", x + padding + 108, rowTop, 36, 27, "+", List.of(), type -> setAmount(amount + 1));
        List<ProductUIModel.Action> actions = new ArrayList<>(gui.controls.getPrimaryActions(item));
        actions.addAll(gui.controls.getExtraActions(item));
        // Three buttons per row with 3-pixel gaps: (360 - 18 - 6) / 3 = 112 pixels each.
        double buttonWidth = (width - 2 * padding - 6) / 3;
        for (int index = 0; index < actions.size(); index++) {
            ProductUIModel.Action action = actions.get(index);
            // index % 3 is the column and index / 3 the row: index 4 sits in column 1 of the
            // second row.
            gui.button("details:action:" + action.id(), x + padding + index % 3 * (buttonWidth + 3),
                    rowTop + 33 + index / 3 * 33, buttonWidth, 27, action.label(), List.of(), type -> run(action, item, amount));
        }
        // Clears the details without rendering here.
        gui.button("details:close", x + width - padding - 36, y + padding, 36, 27, "×", List.of(), type -> {
            item = null;
            slot = -1;
        });
    }

    /**
     * A card's primary actions along its bottom, and a button to its details.
     */
    void renderProductActions(int slot, double x, double y, double width, double height) {
        ObjectItem product = gui.product(slot);
        if (product == null) {
            return;
        }
        List<ProductUIModel.Action> actions = gui.controls.getPrimaryActions(product);
        double inset = gui.number("cards.buttons.inset-x", 4, 2, 16);
        double gap = gui.number("cards.buttons.gap", 3, 2, 12);
        double buttonHeight = gui.number("cards.button-height", 27, 18, 36);
        double top = y + height - buttonHeight - gui.number("cards.buttons.inset-bottom", 6, 3, 16);
        // The width is shared between the actions and the trailing details button. Width 120,
        // inset 4, gap 3 and 2 actions give (120 - 8 - 6) / 3 ≈ 35.3.
        double buttonWidth = (width - inset * 2 - gap * actions.size()) / (actions.size() + 1);
        for (int index = 0; index < actions.size(); index++) {
            ProductUIModel.Action action = actions.get(index);
            gui.button("slot:" + slot + ":action:" + action.id(), x + inset + index * (buttonWidth + gap), top,
                    buttonWidth, buttonHeight, action.label(), gui.controls.getTooltip(product), type -> {
                        // Visibility is checked when clicked, and the 0 amount makes the action
                        // use its default amounts.
                        if (gui.visible(product)) {
                            run(action, product, 0);
                        }
                    });
        }
        // The details button comes last and opens the overlay for this card.
        gui.button("more:" + slot, x + inset + actions.size() * (buttonWidth + gap), top, buttonWidth, buttonHeight,
                gui.text("details", "…"), List.of(), type -> open(slot, product));
    }

    private void setAmount(int value) {
        amount = Math.max(1, Math.min(MAX_AMOUNT, value));
    }

    /**
     * Runs the product's action with the chosen amount, or its default amounts for 0, then
     * rebuilds the menu.
     */
    private void run(ProductUIModel.Action action, ObjectItem product, int chosen) {
        // Any amount from the overlay is at least 1, while card buttons pass 0.
        if (chosen > 0) {
            action.execute(product, gui.getPlayer(), chosen, chosen);
        } else {
            action.execute(product, gui.getPlayer());
        }
        // The whole menu is rebuilt after the action, but only while the GUI is usable.
        if (gui.usable()) {
            gui.constructGUI();
        }
    }
}

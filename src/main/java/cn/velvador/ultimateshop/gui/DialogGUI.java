/*
 * Shows a menu, or one product's amount prompt, as a Paper dialog. constructGUI builds a
 * DialogView: amountView when amountItem is set, otherwise menuView. menuView collects the
 * buttons, arranges them into pages through MenuUILayout and turns each element into a widget.
 * constructGUI then increments generation and shows the view. handleAction takes clicks tagged
 * with a generation, changes the page or selection or runs a button or action, then calls
 * updateGUI. updateGUI rebuilds only while this GUI owns the player's unfinished status. buttons,
 * page, selected and title carry over between rebuilds.
 */
package cn.velvador.ultimateshop.gui;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.gui.dialog.DialogResponse;
import cn.velvador.ultimateshop.gui.dialog.DialogView;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.managers.MinecraftResourceManager;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.ObjectThingRun;
import cn.velvador.ultimateshop.objects.buttons.AbstractButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogScreen;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogTemplate;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogWidget;
import cn.velvador.ultimateshop.objects.menus.MenuSender;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.paper.dialog.PaperDialogFactory;
import cn.velvador.ultimateshop.paper.dialog.PaperOreRenderer;
import cn.velvador.ultimateshop.utils.ItemUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * A menu drawn as a Paper dialog with the Ore layout, or, for amountItem, the buy-more dialog of
 * that product. Every shown dialog has a new generation, and clicks made for an older one do
 * nothing.
 */
public class DialogGUI extends AbstractGUI {

    private final ObjectMenu menu;
    private final ObjectShop shop;
    private final ObjectItem amountItem;
    private final MenuUILayout layout;
    private final ProductUIModel model;
    /**
     * Slot to button for the latest menuView, cleared and refilled on every rebuild; clicks look
     * up slots here.
     */
    private final Map<Integer, AbstractButton> buttons = new LinkedHashMap<>();
    /**
     * Starts at 0, so the first dialog shown carries generation 1.
     */
    private long generation;
    private DialogView dialog;
    /**
     * Zero-based and clamped to pageCount - 1 both on every rebuild and on every page click.
     */
    private int page;
    private int pageCount = 1;
    /**
     * Integer.MIN_VALUE means no product is selected; buttons.get of it gives null, so the action
     * case does nothing.
     */
    private int selected = Integer.MIN_VALUE;
    /**
     * Set by menuView and read by widget to fill {title} in header texts.
     */
    private String title;

    public DialogGUI(Player player, ObjectMenu menu, ObjectShop shop, ObjectItem amountItem) {
        super(player);
        this.menu = menu;
        this.shop = shop;
        this.amountItem = amountItem;
        this.layout = new MenuUILayout(menu.getConfig());
        this.model = new ProductUIModel(menu, player, "ore");
    }

    @Override
    public ObjectMenu getMenu() { return menu; }
    public long getGeneration() { return generation; }
    public DialogView getDialog() { return dialog; }

    @Override
    public void openGUI(boolean reopen) {
        // A failed menu condition or a refusal from MenuStatusManager returns before anything is
        // built or the open action runs.
        if (!menu.getCondition().getAllBoolean(new ObjectThingRun(player))
                || !MenuStatusManager.menuStatusManager.canOpenGUI(player, this, reopen)) {
            return;
        }
        constructGUI();
        menu.doOpenAction(player, reopen);
    }

    @Override
    public void updateGUI() {
        GUIStatus status = MenuStatusManager.menuStatusManager.getGUIStatus(player);
        // Once closeGUI has finished the status, or another GUI owns it, late clicks cannot show
        // this dialog again.
        if (status != null && status.getGUI() == this && !status.isFinished()) {
            constructGUI();
        }
    }

    /**
     * Builds the view of the current page and shows it under a new generation.
     */
    @Override
    public void constructGUI() {
        dialog = amountItem != null ? amountView() : menuView();
        // Incremented before the dialog is shown, so that dialog's buttons carry the new number
        // and every older dialog's clicks become stale.
        generation++;
        // amountView always sets an amount input (the default buy amount), while menuView passes
        // null, so menus go to the Ore renderer.
        player.showDialog(dialog.getAmountInput() != null
                ? PaperDialogFactory.createAmountDialog(player, this, dialog, generation)
                : PaperOreRenderer.create(player, this, dialog));
    }

    @Override
    public void closeGUI() {
        player.closeDialog();
        // Finishing the status stops updateGUI from rebuilding after this close.
        finishGUI();
    }

    /**
     * Runs a click made for the given generation: "slot:<n>" selects a product or clicks a button,
     * "action:<id>" runs the selected product's action, "amount:buy|sell" buys or sells the typed
     * amount, "page:previous|next" turns the page and "close" closes; then shows the dialog again
     * unless the GUI closed. The current dialog of a GUI that another GUI took over only closes.
     */
    public void handleAction(String id, DialogResponse response, long generation) {
        AbstractGUI opening = MenuStatusManager.menuStatusManager.getOpeningGUI(player);
        // A stale click does nothing, except that a close click from the current generation still
        // closes the dialog. It does not close when the opening GUI is another DialogGUI, because
        // closing would hit the dialog that GUI now shows.
        if (generation != this.generation || opening != this) {
            if (id.equals("close") && generation == this.generation && !(opening instanceof DialogGUI)) {
                player.closeDialog();
            }
            return;
        }
        // The limit of 2 keeps later colons in the value: "action:a:b" gives parts[1] = "a:b".
        // "close" has no second part, and its case does not read one.
        String[] parts = id.split(":", 2);
        switch (parts[0]) {
            case "close" -> {
                closeGUI();
                return;
            }
            // Any value other than "next" goes back. With pageCount 3, "next" on page 2 stays at
            // 2, and "previous" on page 0 stays at 0.
            case "page" -> page = Math.max(0, Math.min(pageCount - 1, page + (parts[1].equals("next") ? 1 : -1)));
            case "slot" -> {
                int slot = Integer.parseInt(parts[1]);
                // Clicking a product selects it, and clicking the selected product again clears
                // the selection. Any other button gets a left click.
                if (buttons.get(slot) instanceof ObjectItem) {
                    selected = selected == slot ? Integer.MIN_VALUE : slot;
                } else if (buttons.get(slot) != null) {
                    buttons.get(slot).clickEvent(ClickType.LEFT, player);
                }
            }
            case "action" -> {
                if (buttons.get(selected) instanceof ObjectItem item) {
                    // Only an action of that id among the selected product's available actions
                    // runs, and only the first match.
                    model.getAvailableActions(item).stream().filter(action -> action.id().equals(parts[1]))
                            .findFirst().ifPresent(action -> action.execute(item, player));
                }
            }
            case "amount" -> {
                String input = response.amount() == null ? "" : response.amount().trim();
                // At most six digits, so the largest accepted amount is 999999 and parseInt cannot
                // overflow. Inputs such as "", "0", "-5" or "12a" give 0 and the invalid-amount
                // message.
                int amount = input.matches("\\d{1,6}") ? Integer.parseInt(input) : 0;
                if (amount < 1) {
                    LanguageManager.languageManager.sendStringText(player, "invalid-amount", "value", input);
                } else {
                    // parts[1] is "buy" or "sell", and the typed amount is passed as both the buy
                    // and the sell amount.
                    amountItem.executeClickAction(parts[1], ClickType.LEFT, player, amount, amount);
                }
            }
            default -> {
            }
        }
        // Every case except close ends here, showing a fresh dialog under a new generation.
        updateGUI();
    }

    private DialogView amountView() {
        List<DialogView.Button> bottom = new ArrayList<>();
        // A buy or sell button is offered only when that price is not empty; close is always last.
        if (!amountItem.getBuyPrice().empty) {
            bottom.add(new DialogView.Button("amount:buy", LanguageManager.languageManager.getStringText(player, "form-buy-more.buy")));
        }
        if (!amountItem.getRawSellPrice().empty) {
            bottom.add(new DialogView.Button("amount:sell", LanguageManager.languageManager.getStringText(player, "form-buy-more.sell")));
        }
        bottom.add(new DialogView.Button("close", "×"));
        // The first body line is the name of the product's display item at amount 1, followed by
        // its hover lore.
        List<String> body = new ArrayList<>(List.of(ItemUtil.getItemName(amountItem.getDisplayItem(player, 1).getItemStack())));
        body.addAll(model.getHoverLore(amountItem, "ore"));
        // The screen is empty, size 0 by 0, and the amount input starts at the product's default
        // buy amount.
        return new DialogView(menu.getString("title", "Amount"), body, new ObjectDialogScreen(0, 0, List.of()), bottom,
                String.valueOf(amountItem.getDefaultBuyAmount()));
    }

    private DialogView menuView() {
        // A title of the menu's own takes priority. Otherwise the shop's display name is used, or
        // the menu name when no shop is set. {shop-name} is replaced only when there is a shop.
        title = menu.getString("title", shop == null ? menu.getName() : shop.getShopDisplayName());
        if (shop != null) {
            title = title.replace("{shop-name}", shop.getShopDisplayName());
        }
        MenuSender sender = MenuSender.of(player, "ore");
        buttons.clear();
        buttons.putAll(menu.getUiMenu(sender));
        // putAll runs second, so a menu button replaces a UI button at the same slot.
        buttons.putAll(menu.getMenu(sender));
        List<MenuUILayout.Entry> entries = new ArrayList<>();
        buttons.forEach((slot, button) -> {
            // Buttons hidden in the ore presentation get no layout entry, but they stay in
            // buttons.
            if (button.isVisibleInMenu("ore")) {
                entries.add(new MenuUILayout.Entry(slot, button.getButtonConfig(), button instanceof ObjectItem));
            }
        });
        List<MenuUILayout.Element> elements = layout.arrange(entries);
        // Elements on pages 0 to 2 give pageCount 3. No elements, or only elements with a negative
        // page, give max(1, 0) = 1.
        pageCount = Math.max(1, elements.stream().mapToInt(MenuUILayout.Element::page).max().orElse(0) + 1);
        // Pulls the page back when a rebuild has fewer pages than before.
        page = Math.min(page, pageCount - 1);
        List<ObjectDialogWidget> widgets = new ArrayList<>();
        for (MenuUILayout.Element element : elements) {
            // An element with a negative page is shown on every page.
            if (element.page() < 0 || element.page() == page) {
                widgets.add(widget(element, buttons.get(element.slot())));
            }
        }
        // The title header is the dialog's own title, so only the other headers become widgets.
        List<MenuUILayout.Element> decorations = new ArrayList<>(layout.getHeaderElements());
        decorations.removeIf(element -> element.area().equals("header:title"));
        // Pagination elements are added only when there is more than one page.
        if (pageCount > 1) {
            decorations.addAll(layout.getPaginationElements());
        }
        for (MenuUILayout.Element element : decorations) {
            widgets.add(widget(element, null));
        }
        // Widgets whose template is not valid are dropped before the screen is built.
        widgets.removeIf(widget -> !widget.getTemplate().isValid());
        List<DialogView.Button> bottom = new ArrayList<>();
        // When the layout defines no pagination elements, bottom buttons turn the pages instead.
        if (pageCount > 1 && layout.getPaginationElements().isEmpty()) {
            bottom.add(new DialogView.Button("page:previous", "‹"));
            bottom.add(new DialogView.Button("page:next", "›"));
        }
        bottom.add(new DialogView.Button("close", "×"));
        // Empty dialog content gives the dialog no body lines.
        String content = ConfigManager.configManager.getMenuContent(menu.getConfig(), "dialog");
        return new DialogView(title, content.isEmpty() ? List.of() : List.of(content),
                new ObjectDialogScreen(layout.getWidth(), layout.getHeight(), widgets), bottom, null);
    }

    /**
     * The widget of a button, product, header or pagination element.
     */
    private ObjectDialogWidget widget(MenuUILayout.Element element, AbstractButton button) {
        ConfigurationSection config = button == null ? null : button.getButtonConfig();
        ObjectDialogTemplate template = ObjectDialogTemplate.fromUi(menu.getConfig(), element, config);
        int x = element.bounds().x();
        int y = element.bounds().y();
        if (button == null) {
            // The key is the text after the first colon: "header:subtitle" gives "subtitle" and
            // "pagination:next" gives "next".
            String key = element.area().substring(element.area().indexOf(':') + 1);
            String text = element.area().startsWith("pagination:") ? switch (key) {
                case "previous" -> "‹";
                case "next" -> "›";
                // The indicator shows the page one-based: page 1 of 3 reads "2 / 3".
                default -> (page + 1) + " / " + pageCount;
            } : layout.getUi().getString("layout.header." + key + ".text", "").replace("{title}", title);
            // Only previous and next get a "page:" action, the form handleAction expects; the
            // indicator does nothing when clicked.
            String action = element.area().startsWith("pagination:") && !key.equals("indicator") ? "page:" + key : null;
            return new ObjectDialogWidget(template, x, y, false, text, List.of(), List.of(), "", null, null, null,
                    false, action, List.of());
        }
        // The display item is taken at amount 1; its stack amount becomes the widget's count text.
        ItemStack stack = button.getDisplayItem(player, 1).getItemStack();
        List<String> displayLore = UltimateShop.methodUtil.getItemLore(stack.getItemMeta());
        String name = ItemUtil.getItemName(stack);
        if (button instanceof ObjectItem item) {
            boolean isSelected = selected == element.slot();
            List<ObjectDialogWidget.ToolbarAction> toolbar = new ArrayList<>();
            // Only the selected product gets a toolbar: its primary actions, then its extra ones,
            // with ids prefixed "action:" as handleAction expects.
            if (isSelected) {
                List<ProductUIModel.Action> actions = new ArrayList<>(model.getPrimaryActions(item));
                actions.addAll(model.getExtraActions(item));
                actions.forEach(action -> toolbar.add(new ObjectDialogWidget.ToolbarAction("action:" + action.id(), action.label())));
            }
            // The product's first possible sprite becomes the icon, or null when it has none.
            String icon = item.getDisplayItemObject().getPossibleSprites().stream().findFirst().orElse(null);
            return new ObjectDialogWidget(template, x, y, true, name, model.getLore(item, "ore"), model.getHoverLore(item, "ore"),
                    model.getPriceLine(item), icon, String.valueOf(stack.getAmount()), showSprite(config), isSelected,
                    "slot:" + element.slot(), toolbar);
        }
        // A button that is not a product takes its icon from its display-item config section.
        String icon = MinecraftResourceManager.minecraftResourceManager.getConfiguredSprites(
                config.getConfigurationSection("display-item")).stream().findFirst().orElse(null);
        // Null lore becomes an empty list, used for both the shown lore and the hover lore.
        List<String> lore = displayLore == null ? List.of() : displayLore;
        return new ObjectDialogWidget(template, x, y, false, name, lore, lore, "", icon, String.valueOf(stack.getAmount()),
                showSprite(config), false, "slot:" + element.slot(), List.of());
    }

    private static Boolean showSprite(ConfigurationSection config) {
        // Returns null rather than false when the key is absent, so an unset option stays distinct
        // from false.
        return config.contains("ui.ore.show-sprite") ? config.getBoolean("ui.ore.show-sprite") : null;
    }
}

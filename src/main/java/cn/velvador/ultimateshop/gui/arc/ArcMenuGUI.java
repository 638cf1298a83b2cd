/*
 * Draws a shop menu as text and item display entities on an ArcMenu surface instead of a chest
 * inventory, and feeds that surface's pointer, click, scroll and tick events back into the menu's
 * buttons. tryOpen registers the GUI with MenuStatusManager, builds the button data with
 * constructGUI, then asks the runtime to attach; attach stores the context and returns a session
 * whose callbacks drive render, pointer, activate and tick. Each render pass rebuilds the
 * clickable hit list and records which string ids it drew. Display nodes keyed by those ids are
 * reused across passes, and any node not drawn in a pass is blanked. Subclasses add their own
 * elements, overlays and scroll handling through the abstract hooks.
 */
package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.gui.AbstractGUI;
import cn.velvador.ultimateshop.gui.GUIStatus;
import cn.velvador.ultimateshop.gui.MenuUILayout;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.ErrorManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.managers.MinecraftResourceManager;
import cn.velvador.ultimateshop.objects.ObjectThingRun;
import cn.velvador.ultimateshop.objects.buttons.AbstractButton;
import cn.velvador.ultimateshop.objects.menus.MenuSender;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.utils.CommonUtil;
import cn.velvador.ultimateshop.utils.SchedulerUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import com.fentai.arcmenu.api.ArcMenuActivateEvent;
import com.fentai.arcmenu.api.ArcMenuApplicationCloseEvent;
import com.fentai.arcmenu.api.ArcMenuApplicationContext;
import com.fentai.arcmenu.api.ArcMenuApplicationSession;
import com.fentai.arcmenu.api.ArcMenuPoint;
import com.fentai.arcmenu.api.ArcMenuPointerButton;
import com.fentai.arcmenu.api.ArcMenuPointerMode;
import com.fentai.arcmenu.api.ArcMenuPointerMoveEvent;
import com.fentai.arcmenu.api.ArcMenuScrollEvent;
import com.fentai.arcmenu.api.ArcMenuSurface;
import com.fentai.arcmenu.api.ArcMenuSurfaceEvent;
import com.fentai.arcmenu.api.ArcMenuTickEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * All drawing goes through panel, label, item and button, which place nodes in layout pixels with
 * the origin at the top-left and y pointing down. Most entry points check usable() first, so
 * events that arrive after close or a status change are ignored.
 */
public abstract class ArcMenuGUI extends AbstractGUI {

    /**
     * Item displays get a z scale of one hundredth of their x and y scale, so the item model stays
     * thin against the surface.
     */
    private static final float ITEM_DEPTH_SCALE = 0.01F;

    protected final ObjectMenu menu;
    protected final boolean bypass;
    private final ArcMenuRuntime runtime;
    protected final MenuUILayout layout;
    /**
     * Rebuilt by prepareMenu; menuItems holds each slot's display item stack, taken from the
     * matching button.
     */
    protected Map<Integer, AbstractButton> menuButtons = new LinkedHashMap<>();
    protected final Map<Integer, ItemStack> menuItems = new LinkedHashMap<>();
    protected String title;
    protected ArcMenuApplicationContext context;
    private double cursorDepth;
    private ArcMenuSurface surface;
    /**
     * One display per id, kept across render passes; the map is emptied only on a non-initial
     * surface change or on close.
     */
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    /**
     * Ids touched during the current render pass; anything missing from this set is blanked at the
     * end of render.
     */
    private final Set<String> used = new HashSet<>();
    /**
     * Clickable rectangles in draw order; hit() scans from the end, so later entries win where
     * areas overlap.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * UI-menu buttons merged with menuButtons, where menuButtons replace any entry with the same
     * slot key.
     */
    protected Map<Integer, AbstractButton> buttons = Map.of();
    private Hit hovered;
    /**
     * page is kept within 0 to pageCount - 1; pageCount is never below 1.
     */
    private int page, pageCount = 1;
    /**
     * System.nanoTime deadline before which clicks are ignored.
     */
    private long nextClick;
    /**
     * age counts ticks since attach; closing is 0 while not closing, otherwise a frame counter
     * starting at 1.
     */
    private int age, closing;
    private boolean finished;
    private boolean active;

    protected ArcMenuGUI(Player player, ObjectMenu menu, boolean bypass, ArcMenuRuntime runtime) {
        super(player);
        this.menu = menu;
        this.bypass = bypass;
        this.runtime = runtime;
        this.layout = new MenuUILayout(menu.getConfig());
    }

    /**
     * Returns false only when the layout is invalid, the runtime did not attach, or an exception
     * was thrown; those are the cases reported as falling back to Inventory. A refused open or a
     * failed display condition still returns true, because the open request was handled.
     */
    boolean tryOpen(boolean reopen) {
        if (!layout.isValid()) {
            return false;
        }
        // Captured before canOpenGUI so it can be put back if any later step fails.
        GUIStatus previousStatus = MenuStatusManager.menuStatusManager.getGUIStatus(player);
        if (!MenuStatusManager.menuStatusManager.canOpenGUI(player, this, reopen)) {
            return true;
        }
        try {
            if (!canDisplayMenu()) {
                restore(previousStatus);
                return true;
            }
            constructGUI();
            player.closeInventory();
            // Both the runtime's answer and a live context are required; only then does the menu's
            // open action run.
            if (runtime.open(this) && isActive()) {
                getMenu().doOpenAction(player, reopen);
                return true;
            }
            ErrorManager.errorManager.sendErrorMessage("§cError: ArcMenu did not attach menu " + getMenu().getName() + "; falling back to Inventory");
        } catch (RuntimeException | LinkageError exception) {
            ErrorManager.errorManager.sendErrorMessage(
                    "§cError: Cannot open ArcMenu menu " + getMenu().getName() + ": " + exception.getMessage());
        }
        restore(previousStatus);
        return false;
    }

    /**
     * Only restores when this GUI is still the player's registered one, so a GUI that replaced it
     * meanwhile keeps its status.
     */
    private void restore(GUIStatus previousStatus) {
        if (MenuStatusManager.menuStatusManager.getOpeningGUI(player) == this) {
            MenuStatusManager.menuStatusManager.setGUIStatus(player, previousStatus);
        }
    }

    /**
     * Resets every lifecycle field, so the same GUI object starts fresh on each attach. The cursor
     * depth is read from the runtime once here and then used by node() in mouse mode.
     */
    ArcMenuApplicationSession attach(ArcMenuApplicationContext context) {
        this.context = context;
        this.cursorDepth = runtime.cursorDepth();
        this.surface = context.surface();
        this.active = true;
        this.finished = false;
        this.age = 0;
        this.closing = 0;
        prepareLanguage();
        debug("attached");
        return new ArcMenuApplicationSession() {
            @Override
            public void onSurfaceChanged(ArcMenuSurfaceEvent event) {
                // On a later surface change the node map is dropped, so the following render
                // spawns a new display for each id at positions on the new surface.
                if (!event.getInitial()) {
                    nodes.clear();
                }
                surface = event.getSurface();
                debug("surface changed, initial=" + event.getInitial());
                render();
            }

            @Override
            public void onPointerMove(ArcMenuPointerMoveEvent event) {
                pointer(event.getPoint());
            }

            @Override
            public void onActivate(ArcMenuActivateEvent event) {
                activate(event);
            }

            @Override
            public void onScroll(ArcMenuScrollEvent event) {
                // The subclass gets the scroll first; if it does not consume it, the page moves by
                // the sign of the steps only. For example, with page 0, pageCount 3 and steps -2,
                // the sign is -1 and the clamp keeps the page at 0.
                if (usable() && event.getSteps() != 0 && !handleScroll(event, hit(event.getPoint()))) {
                    page = Math.max(0, Math.min(pageCount - 1, page + Integer.signum(event.getSteps())));
                    render();
                }
            }

            @Override
            public void onTick(ArcMenuTickEvent event) {
                tick();
            }

            @Override
            public void onClose(ArcMenuApplicationCloseEvent event) {
                debug("closed, reason=" + event.getReason());
                // active is cleared first so usable() and render stop at once, before finishGUI
                // runs.
                active = false;
                nodes.clear();
                hits.clear();
                hovered = null;
                finishGUI();
            }
        };
    }

    @Override
    public ObjectMenu getMenu() {
        return menu;
    }

    public boolean isActive() {
        // Unlike usable(), this ignores the closing animation and GUI ownership.
        return active && context != null && context.isActive();
    }

    protected boolean canDisplayMenu() {
        // bypass skips the menu's conditions entirely.
        return bypass || menu.getCondition().getAllBoolean(new ObjectThingRun(player));
    }

    /**
     * Title defaults to "Shop"; menuButtons is a fresh copy, so later changes to it do not touch
     * the menu's own map.
     */
    protected void prepareMenu() {
        title = menu.getString("title", "Shop");
        menuButtons = new LinkedHashMap<>(menu.getMenu(MenuSender.of(player, "arcmenu")));
        menuItems.clear();
        for (Map.Entry<Integer, AbstractButton> entry : menuButtons.entrySet()) {
            menuItems.put(entry.getKey(), entry.getValue().getDisplayItem(player, 1).getItemStack());
        }
    }

    @Override
    public void constructGUI() {
        // A failing condition closes an attached menu; before attach it just returns, and tryOpen
        // handles that case itself.
        if (!canDisplayMenu()) {
            if (active) {
                closeGUI();
            }
            return;
        }
        prepareMenu();
        // Before attach there is no context, so only the data is prepared and rendering waits for
        // the first surface event.
        if (active) {
            render();
        }
    }

    @Override
    public void updateGUI() {
        if (usable()) {
            constructGUI();
        }
    }

    @Override
    public void openGUI(boolean reopen) {
        tryOpen(reopen);
    }

    @Override
    public void closeGUI() {
        if (context != null && active) {
            context.close();
        } else {
            finishGUI();
        }
    }

    @Override
    public void finishGUI() {
        // finishGUI can be reached both from onClose and from closeGUI's fallback branch; the flag
        // makes the second call a no-op.
        if (finished) {
            return;
        }
        finished = true;
        super.finishGUI();
        // With a reopen cooldown of 0 or less the status is removed at once, but only if this GUI
        // still owns it; otherwise the status stays as it is.
        if (ConfigManager.configManager.getLong("menu.cooldown.reopen", 3L) <= 0L
                && MenuStatusManager.menuStatusManager.getOpeningGUI(player) == this) {
            MenuStatusManager.menuStatusManager.removeGUIStatus(player);
        }
    }

    protected abstract void prepareRender();

    protected abstract void renderOverlays(int accent);

    protected abstract boolean hasDetails();

    protected abstract boolean acceptsHit(String id);

    protected abstract boolean handleScroll(ArcMenuScrollEvent event, Hit hit);

    final boolean usable() {
        // active is only set in attach after context is assigned, so context is non-null whenever
        // the short-circuit reaches it.
        return active && closing == 0 && context.isActive() && player.isOnline()
                && MenuStatusManager.menuStatusManager.getOpeningGUI(player) == this;
    }

    private void debug(String message) {
        if (ConfigManager.configManager.getBoolean("debug")) {
            TextUtil.sendMessage(null, TextUtil.pluginPrefix()
                    + " §7[ArcMenu Debug] player=" + player.getName()
                    + ", menu=" + menu.getName()
                    + ", " + message
                    + ", active=" + active
                    + ", contextActive=" + (context != null && context.isActive())
                    + ", ownsGUI=" + (MenuStatusManager.menuStatusManager.getOpeningGUI(player) == this)
                    + ", closing=" + closing
                    + ", grounded=" + player.isOnGround()
                    + ", mode=" + (context == null ? "none" : context.pointerMode())
                    + ", velocity=" + player.getVelocity());
        }
    }

    private void tick() {
        if (!active || !context.isActive()) {
            return;
        }
        age++;
        // Logs once every 100 ticks, and only in debug mode.
        if (age % 100 == 0) {
            debug("tick, pointer=" + context.pointer() + ", hitCount=" + hits.size());
        }
        // Closing animation: count up until the duration is over, then close the context.
        if (closing > 0) {
            // With the default duration of 8, closing goes from 2 to 8 across seven animated
            // ticks, and the context is closed when it reaches 9.
            if (++closing >= animationDuration() + 1) {
                context.close();
            } else {
                animate();
            }
            return;
        }
        // The opening animation runs for the first duration + 10 ticks; after that it is repeated
        // every fourth tick only while details are shown.
        if (animations() && (age <= animationDuration() + 10 || hasDetails() && age % 4 == 0)) {
            animate();
        }
        // Interval is floored at 5 ticks, with a default of 20, so a periodic rebuild picks up
        // changed conditions and prices.
        int updateInterval = Math.max(5, ConfigManager.configManager.getInt(
                "menu.ui.renderers.arcmenu.update-interval", 20));
        if (age % updateInterval == 0 && usable()) {
            constructGUI();
        }
        // Another GUI has become the player's opening GUI, so this one closes itself.
        if (MenuStatusManager.menuStatusManager.getOpeningGUI(player) != this) {
            closeGUI();
        }
    }

    private int animationDuration() {
        // Reads renderers.arcmenu.animation.duration through number(), clamped to 1–40 ticks,
        // default 8.
        return (int) number("animation.duration", 8, 1, 40);
    }

    private String themeTextColor() {
        // Takes the low 24 bits as six hex digits and puts a section sign before each digit; label
        // prepends "§x" to form a hex colour code. With the fallback -1 this gives §f six times,
        // which is white.
        String hex = String.format("%06x", color("text", -1) & 0xFFFFFF);
        StringBuilder result = new StringBuilder();
        for (char digit : hex.toCharArray()) {
            result.append('§').append(digit);
        }
        return result.toString();
    }

    private boolean animations() {
        return getMenu().getConfig().getBoolean("ui.renderers.arcmenu.animation.enabled", true);
    }

    private void requestClose() {
        clearTooltip();
        if (!animations()) {
            closeGUI();
            return;
        }
        closing = 1;
        context.hideTooltip();
        context.setCursorInteractive(false);
    }

    private void activate(ArcMenuActivateEvent event) {
        // The cooldown is checked before the hit lookup but only set once a hit is found, so
        // clicks on empty space never start it. The default 5 ticks gives 5 × 50,000,000 ns = 250
        // ms.
        if (!usable()) {
            debug("click ignored: unusable, button=" + event.getButton() + ", point=" + event.getPoint());
            return;
        }
        if (System.nanoTime() < nextClick) {
            debug("click ignored: cooldown, button=" + event.getButton() + ", point=" + event.getPoint());
            return;
        }
        Hit hit = hit(event.getPoint());
        if (hit == null) {
            debug("click ignored: no hit, button=" + event.getButton() + ", point=" + event.getPoint()
                    + ", hitCount=" + hits.size());
            return;
        }
        debug("click accepted, button=" + event.getButton() + ", hit=" + hit.id + ", point=" + event.getPoint());
        // Cooldown is configured in ticks; one tick is 50 ms.
        nextClick = System.nanoTime() + Math.max(0L, ConfigManager.configManager.getLong(
                "menu.cooldown.click", 5L)) * 50_000_000L;
        // Conditions are checked again on each click because they can change while the menu is
        // open.
        if (!canDisplayMenu()) {
            debug("click ignored: menu condition failed");
            closeGUI();
            return;
        }
        // Right and sneaking gives SHIFT_RIGHT, middle gives MIDDLE, and any other button is
        // treated as a left click, SHIFT_LEFT when sneaking.
        ClickType type = event.getButton() == ArcMenuPointerButton.RIGHT
                ? (event.getSneaking() ? ClickType.SHIFT_RIGHT : ClickType.RIGHT)
                : event.getButton() == ArcMenuPointerButton.MIDDLE
                ? ClickType.MIDDLE
                : (event.getSneaking() ? ClickType.SHIFT_LEFT : ClickType.LEFT);
        hit.action.accept(type);
        debug("click action completed, type=" + type + ", hit=" + hit.id);
        // Re-rendered only if the action did not close or replace this menu.
        if (usable()) {
            render();
        }
    }

    /**
     * Converts a surface point, centred and with y up in canvas units, into layout pixels with the
     * origin top-left and y down. For example, with a 400×300 layout and a canvas scale of 1, the
     * point (0, 0) maps to (200, 150), the layout centre.
     */
    private Hit hit(ArcMenuPoint point) {
        if (point == null) {
            return null;
        }
        double x = point.getX() / canvasScale() + layout.getWidth() / 2.0;
        double y = layout.getHeight() / 2.0 - point.getY() / canvasScale();
        // Search from the top-most (last added) hit area downwards.
        for (int index = hits.size() - 1; index >= 0; index--) {
            Hit hit = hits.get(index);
            // acceptsHit lets the subclass hide areas, for example those under an overlay, without
            // removing them from the list.
            if (acceptsHit(hit.id) && ArcMenuLayout.contains(x, y, hit.x, hit.y, hit.w, hit.h)) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Recomputed on every move: the highlight moves only when the hovered hit changes, but the
     * tooltip is hidden and drawn again each time.
     */
    private void pointer(ArcMenuPoint point) {
        if (!usable()) {
            return;
        }
        Hit next = hit(point);
        if (hovered != next) {
            if (hovered != null) {
                highlight(hovered, false);
            }
            hovered = next;
            if (next != null) {
                highlight(next, true);
            }
        }
        context.setCursorInteractive(next != null);
        context.hideTooltip();
        if (next != null && !next.tooltip.isEmpty()) {
            showTooltip(point, next.tooltip);
        } else {
            clearTooltip();
        }
    }

    private void highlight(Hit hit, boolean on) {
        // Only a node named id + ":panel", which button() creates, is recoloured; hits added
        // through addHit without such a panel get no highlight.
        Node node = nodes.get(hit.id + ":panel");
        if (node != null) {
            ((TextDisplay) node.display).setBackgroundColor(
                    Color.fromARGB(buttonColor(hit.id, on)));
        }
    }

    private void showTooltip(ArcMenuPoint point, List<String> content) {
        if (!getMenu().getConfig().getBoolean("ui.renderers.arcmenu.tooltip.enabled", true)) {
            clearTooltip();
            return;
        }
        double size = number("tooltip.font-size", 0.9D, 0.5D, 1.2D);
        double padding = number("tooltip.padding", 8.0D, 4.0D, 20.0D);
        // The wrap width is measured in unscaled text units, so a larger font gives fewer
        // characters per line.
        List<String> lines = ArcMenuLayout.wrap(content.stream().map(this::parse).toList(),
                (int) (number("tooltip.width", 260.0D, 100.0D, 450.0D) / size));
        // Lines beyond what fits the layout height are dropped. For example, with height 300,
        // padding 8 and size 0.9: (300 − 24 − 16) / 9 = 28.8, so 28 lines.
        lines = lines.subList(0, Math.min(lines.size(), (int) ((layout.getHeight() - 24 - 2.0D * padding) / (10.0D * size))));
        double width = Math.max(70.0D, lines.stream().mapToInt(ArcMenuLayout::textWidth)
                .max().orElse(0) * size + 2.0D * padding);
        double height = lines.size() * 10 * size + 2.0D * padding;
        // ArcMenuLayout.place gets the pointer position in layout pixels along with the tooltip
        // and layout sizes, and returns the box's top-left corner.
        ArcMenuLayout.Box box = ArcMenuLayout.place(point.getX() / canvasScale() + layout.getWidth() / 2.0,
                layout.getHeight() / 2.0 - point.getY() / canvasScale(), width, height,
                layout.getWidth(), layout.getHeight());
        // Depths 80, 82 and 84 put the tooltip in front of normal content, and node() exempts
        // tooltip ids from the open and close animation.
        panel("tooltip:edge", box.x - 1, box.y - 1, width + 2, height + 2, -10454114, 80.0D);
        panel("tooltip:panel", box.x, box.y, width, height, -15920092, 82.0D);
        label("tooltip:text", box.x + padding,
                ArcMenuLayout.textAnchorY(box.y, height, size, padding), String.join("\n", lines), size,
                width - 2.0D * padding, 84.0D);
    }

    final void clearTooltip() {
        for (String id : List.of("tooltip:edge", "tooltip:panel", "tooltip:text")) {
            Node node = nodes.get(id);
            if (node != null && node.visible) {
                clearDisplay(node.display);
                node.visible = false;
                // The cached transform is dropped so the next show applies the transformation
                // again even when it is unchanged.
                node.lastTransform = null;
            }
        }
    }

    final void render() {
        if (!active || !context.isActive()) {
            return;
        }
        // Hits and the hover state are rebuilt from scratch; pointer() at the end restores the
        // hover against the new hits.
        used.clear();
        hits.clear();
        hovered = null;
        int accent = color("accent", -10_098_449);
        renderHeader(accent);
        // UI-menu buttons come first, and menuButtons entries with the same slot key replace them.
        buttons = new LinkedHashMap<>(getMenu().getUiMenu(
                MenuSender.of(player, "arcmenu")));
        buttons.putAll(menuButtons);
        prepareRender();
        List<MenuUILayout.Entry> entries = new ArrayList<>();
        for (Map.Entry<Integer, AbstractButton> entry : buttons.entrySet()) {
            AbstractButton button = entry.getValue();
            if (!shouldRenderSlot(entry.getKey())
                    || !button.isVisibleInMenu("arcmenu")
                    || !button.canDisplay(MenuSender.of(player, "arcmenu"))) {
                continue;
            }
            entries.add(new MenuUILayout.Entry(entry.getKey(), button.getButtonConfig(), isProductCard(entry.getKey())));
        }
        List<MenuUILayout.Element> elements = layout.arrange(entries);
        if (!layout.isValid()) {
            closeGUI();
            return;
        }
        // pageCount is the highest page plus one. Pages 0–2 give 3; if every element has page −1,
        // the max is −1, the sum is 0 and the floor makes it 1.
        pageCount = Math.max(1, elements.stream().mapToInt(MenuUILayout.Element::page).max().orElse(0) + 1);
        // Pulls the current page back when the content shrinks, for example from page 4 to page 2
        // when only three pages remain.
        page = Math.min(page, pageCount - 1);
        // Elements with a negative page are shown on every page.
        for (MenuUILayout.Element element : elements) {
            if (element.page() < 0 || element.page() == page) {
                renderElement(element, accent);
            }
        }
        renderPagination();
        renderOverlays(accent);
        // Hide displays that were not drawn in this pass.
        for (Map.Entry<String, Node> entry : nodes.entrySet()) {
            if (!used.contains(entry.getKey()) && entry.getValue().visible) {
                clearDisplay(entry.getValue().display);
                entry.getValue().visible = false;
            }
        }
        pointer(context.pointer());
        // Reapplies the current animation factor to every visible node, including ones that were
        // just created or moved.
        animate();
    }

    protected abstract boolean isProductCard(int slot);

    protected abstract void renderElement(MenuUILayout.Element element, int accent);

    protected boolean shouldRenderSlot(int slot) {
        return true;
    }

    protected String headerText(String text) {
        return text;
    }

    /**
     * For subclasses that need a click area without the button visuals; it is added on top of
     * anything registered earlier in the pass.
     */
    final void addHit(String id, double x, double y, double w, double h, List<String> tooltip,
                      Consumer<ClickType> action) {
        hits.add(new Hit(id, x, y, w, h, tooltip, action));
    }

    private void renderHeader(int accent) {
        // Layering: the window background is at depth 0, stack areas at 1, and the accent bar at 2
        // along the top two pixels; header labels use the default label depth 7.
        panel("window", 0, 0, layout.getWidth(), layout.getHeight(), color("background", -284421597), 0);
        for (MenuUILayout.Area area : layout.getAreas().values()) {
            MenuUILayout.Box box = area.bounds();
            if (area.type().equals("stack")) {
                panel("area:" + area.name(), box.x(), box.y(), box.width(), box.height(), color("sidebar", -569304272), 1);
            }
        }

        ConfigurationSection header = layout.getUi().getConfigurationSection("layout.header");
        if (header == null) {
            return;
        }
        for (String id : header.getKeys(false)) {
            ConfigurationSection settings = header.getConfigurationSection(id);
            if (settings == null || !settings.getBoolean("enabled", true)) {
                continue;
            }
            // {title} and {content} are substituted before the subclass's headerText and before
            // parse, so the measured width is that of the final text.
            String value = settings.getString("text", "")
                    .replace("{title}", title == null ? "" : title)
                    .replace("{content}", ConfigManager.configManager.getMenuContent(getMenu().getConfig(), "arcmenu"));
            value = headerText(value);
            double size = settings.getDouble("font-size", 0.8);
            double width = settings.getDouble("width", 100.0);
            double x = settings.getDouble("x");
            String align = settings.getString("align", "left");
            int measured = ArcMenuLayout.textWidth(parse(value));
            // Example for centring: width 100, measured 40 and size 0.8 give (100 − 32) / 2 = 34
            // added to x. The offset never goes negative, so text that overflows stays
            // left-aligned.
            if (align.equals("center")) {
                x += Math.max(0.0, (width - measured * size) / 2.0);
            } else if (align.equals("right")) {
                x += Math.max(0.0, width - measured * size);
            }
            label("header:" + id, x, ArcMenuLayout.textCenterY(settings.getDouble("y"), 27, size), value, size, width);
        }
        panel("header:accent", 0, 0, layout.getWidth(), 2, accent, 2);
    }

    private void renderPagination() {
        if (pageCount <= 1) {
            return;
        }
        for (MenuUILayout.Element element : layout.getPaginationElements()) {
            MenuUILayout.Box box = element.bounds();
            // Area names carry a "pagination:" prefix; the remainder picks the indicator, previous
            // or any other key, which acts as next.
            String key = element.area().substring("pagination:".length());
            if (key.equals("indicator")) {
                // Shows a one-based page, for example "2 / 3" while page is 1.
                String value = (page + 1) + " / " + pageCount;
                label("pagination:indicator", box.x() + Math.max(0.0, (box.width()
                                - ArcMenuLayout.textWidth(value) * 0.75) / 2.0),
                        ArcMenuLayout.textCenterY(box.y(), box.height(), 0.75), value, 0.75, box.width() - 18);
                continue;
            }
            // The click type is ignored; the new page is drawn by the render that activate runs
            // after each action.
            button(element.area(), box.x(), box.y(), box.width(), box.height(), key.equals("previous") ? "‹" : "›",
                    List.of(), type -> page = Math.max(0, Math.min(pageCount - 1,
                            page + (key.equals("previous") ? -1 : 1))));
        }
    }

    final String text(String key, String fallback) {
        return layout.getUi().getString("text." + key, fallback);
    }

    /**
     * Paths starting with "cards." are read from products.card, for example cards.padding becomes
     * products.card.padding; all others are read from renderers.arcmenu. NaN or infinite values
     * give the fallback, and everything else is clamped to the range.
     */
    final double number(String path, double fallback, double minimum, double maximum) {
        String key = path.startsWith("cards.")
                ? "products.card." + path.substring("cards.".length())
                : "renderers.arcmenu." + path;
        double value = layout.getUi().getDouble(key, fallback);
        if (!Double.isFinite(value)) {
            return fallback;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    final int color(String path, int fallback) {
        // Button keys are aliases into nested theme sections; any other path is looked up under
        // theme as written.
        String themePath = switch (path) {
            case "button" -> "button.background";
            case "button-hover" -> "button.hover";
            case "button-border" -> "button.border";
            case "buy-button" -> "buy.background";
            case "buy-button-hover" -> "buy.hover";
            case "sell-button" -> "sell.background";
            case "sell-button-hover" -> "sell.hover";
            default -> path;
        };
        Object value = layout.getUi().get("theme." + themePath);
        if (value instanceof Number number) {
            return number.intValue();
        }
        // "#RRGGBB" is made fully opaque; "#AARRGGBB" is used as-is.
        if (value instanceof String text && text.matches("#[a-fA-F0-9]{6}([a-fA-F0-9]{2})?")) {
            long parsed = Long.parseLong(text.substring(1), 16);
            // "#112233" becomes 0xFF112233; "#80112233" keeps its 0x80 alpha and is negative as an
            // int.
            return text.length() == 7 ? (int) parsed | 0xFF000000 : (int) parsed;
        }
        return fallback;
    }

    final String parse(String text) {
        // Language keys are resolved first, then PlaceholderAPI, then vanilla name localisation,
        // and finally TextUtil.parse; a null text is treated as empty.
        String value = TextUtil.withPAPI(CommonUtil.parseLang(player, text == null ? "" : text), player);
        return TextUtil.parse(TextUtil.localizeVanillaNames(value, player));
    }

    /**
     * Loads the player's client language in the background and redraws on the player's scheduler
     * once it is ready. The redraw is skipped if the player left, the menu is no longer usable, or
     * the locale changed in the meantime.
     */
    private void prepareLanguage() {
        MinecraftResourceManager resourceManager = MinecraftResourceManager.minecraftResourceManager;
        if (resourceManager == null) {
            return;
        }
        String locale = player.getLocale();
        resourceManager.requestLanguage(locale).thenRun(() -> SchedulerUtil.runSync(player, () -> {
            if (!player.isOnline() || !usable() || !locale.equals(player.getLocale())) {
                return;
            }
            render();
        }));
    }

    /**
     * Each lore line goes through parse; a missing item, meta or lore gives an empty list.
     */
    final List<String> lore(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return List.of();
        }
        List<String> lore = UltimateShop.methodUtil.getItemLore(item.getItemMeta());
        return lore == null ? List.of() : lore.stream().map(this::parse).toList();
    }

    /**
     * The colour family comes from the id suffix: for example "slot:3:action:sell" uses
     * sell-button, and on hover sell-button-hover, which maps to theme sell.hover. Every hover
     * state shares one fallback colour.
     */
    final int buttonColor(String id, boolean hover) {
        String type = id.endsWith(":action:buy") || id.endsWith(":action:buy-or-sell") ? "buy-button"
                : id.endsWith(":action:sell") ? "sell-button" : "button";
        int fallback = type.equals("buy-button") ? -14588083 : type.equals("sell-button")
                ? -14132599 : -13285279;
        return color(type + (hover ? "-hover" : ""), hover ? -11700068 : fallback);
    }

    final void button(String id, double x, double y, double w, double h, String title, List<String> tooltip,
                      Consumer<ClickType> action) {
        // The edge panel is one pixel larger on each side at depth 8, behind the fill at 9 and the
        // text at 10.
        panel(id + ":edge", x - 1, y - 1, w + 2, h + 2, color("button-border", -9731425), 8);
        panel(id + ":panel", x, y, w, h, buttonColor(id, false), 9);
        // Padding is capped at a quarter of the button width, so narrow buttons keep room for
        // text.
        double padding = Math.min(number("cards.padding", 9, 3, 16), w / 4);
        double fontSize = number("cards.button-font-size", 1, 0.5, 1.5);
        String align = id.startsWith("pagination:") || id.contains(":action:") || id.startsWith("more:")
                || id.equals("details:close") || id.equals("minus") || id.equals("plus") ? "center" : "left";
        // Only plain "slot:N" ids read per-button ui.text-align and ui.font-size; the font size is
        // clamped to 0.5–1.5.
        if (id.matches("slot:[0-9]+")) {
            AbstractButton button = buttons.get(Integer.parseInt(id.substring("slot:".length())));
            if (button != null && button.getButtonConfig() != null) {
                align = button.getButtonConfig().getString("ui.text-align", align);
                fontSize = Math.max(0.5, Math.min(1.5, button.getButtonConfig().getDouble("ui.font-size", fontSize)));
            }
        }
        double labelX = x + padding;
        double measured = ArcMenuLayout.textWidth(parse(title)) * fontSize;
        // Example: w 100, measured 40 and padding 9 give x + 30. Text wider than the button falls
        // back to the padding offset.
        if (align.equals("center")) {
            labelX = x + Math.max(padding, (w - measured) / 2);
        } else if (align.equals("right")) {
            labelX = x + Math.max(padding, w - padding - measured);
        }
        label(id + ":text", labelX, ArcMenuLayout.textCenterY(y, h, fontSize), title, fontSize, w - 2 * padding, 10);
        hits.add(new Hit(id, x, y, w, h, tooltip, action));
    }

    final void panel(String id, double x, double y, double w, double h, int color, double depth) {
        // A panel is a text display holding a single space, its background coloured and scaled to
        // w by h, and anchored at the box centre.
        Node node = node(id, TextDisplay.class, x + w / 2, y + h / 2, depth);
        TextDisplay display = (TextDisplay) node.display;
        display.setText(" ");
        display.setBackgroundColor(Color.fromARGB(color));
        node.scale = new Vector3f((float) ArcMenuLayout.panelScaleX(w, pixelsPerBlock()),
                (float) ArcMenuLayout.panelScaleY(h, pixelsPerBlock()), 1);
        node.panelWidth = w;
        node.panelHeight = h;
        transform(node, 1);
    }

    final void label(String id, double x, double y, String value, double size, double width) {
        label(id, x, y, value, size, width, 7);
    }

    final void label(String id, double x, double y, String value, double size, double width, double depth) {
        Node node = node(id, TextDisplay.class, x, y, depth);
        TextDisplay display = (TextDisplay) node.display;
        // Line width is in unscaled text units: width 100 at size 0.8 allows 125 units per line,
        // and each line is ellipsized to that width.
        int lineWidth = Math.max(1, (int) (width / size));
        String[] lines = ("§x" + themeTextColor() + parse(value)).split("\n", -1);
        for (int index = 0; index < lines.length; index++) {
            lines[index] = ArcMenuLayout.ellipsize(lines[index], lineWidth);
        }
        display.setText(String.join("\n", lines));
        display.setAlignment(TextDisplay.TextAlignment.LEFT);
        display.setBackgroundColor(Color.fromARGB(0));
        display.setLineWidth(lineWidth);
        node.scale = new Vector3f((float) ArcMenuLayout.textScale(size, pixelsPerBlock()));
        node.leftAligned = true;
        // The measured width feeds transform()'s left-alignment offset, because text displays are
        // anchored at their centre.
        node.textWidth = Math.min(display.getLineWidth(), ArcMenuLayout.textWidth(display.getText()));
        transform(node, 1);
    }

    final void item(String id, double x, double y, double size, ItemStack item, double depth) {
        Node node = node(id, ItemDisplay.class, x, y, depth);
        ItemDisplay display = (ItemDisplay) node.display;
        // A one-item copy is shown, so the caller's stack and its amount are left untouched.
        ItemStack stack = item.clone();
        stack.setAmount(1);
        display.setItemStack(stack);
        display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.GUI);
        float scale = (float) ArcMenuLayout.worldUnits(size, pixelsPerBlock());
        node.scale = new Vector3f(scale, scale, scale * ITEM_DEPTH_SCALE);
        transform(node, 1);
    }

    private <T extends Display> Node node(String id, Class<T> type, double x, double y, double depth) {
        // Marks the id as drawn even if the node is reused unchanged, so render does not blank it.
        used.add(id);
        // Detail overlays are pushed in front of the regular content.
        if (id.startsWith("details") || id.startsWith("buy:") || id.startsWith("sell:")
                || id.startsWith("plus:") || id.startsWith("minus:") || id.equals("amount")) {
            depth += 20;
        }
        Node node = nodes.get(id);
        boolean tooltip = id.startsWith("tooltip:");
        if (context.pointerMode() == ArcMenuPointerMode.MOUSE) {
            // In mouse mode, ArcMenuLayout.cursorSafeDepth adjusts the depth using the cursor
            // depth from attach.
            depth = ArcMenuLayout.cursorSafeDepth(depth, cursorDepth, canvasScale());
        }
        // Layout pixels are turned into canvas offsets from the centre, then scaled by the
        // depth-based perspective factor so deeper layers line up with the layout.
        double perspectiveScale = ArcMenuLayout.overlayScale(depth, pixelsPerBlock(),
                surface.getCanvas().getDesignDistance());
        Location location = surface.toWorld(
                (x - layout.getWidth() / 2.0) * perspectiveScale * canvasScale(),
                (layout.getHeight() / 2.0 - y) * perspectiveScale * canvasScale(),
                depth * canvasScale());
        if (node == null) {
            // Each new display is set to non-persistent, a fixed billboard, full brightness, zero
            // interpolation and, for text, no shadow or default background.
            T display = type.cast(context.spawnPrivate(location, type, entity -> {
                entity.setPersistent(false);
                entity.setBillboard(Display.Billboard.FIXED);
                entity.setBrightness(new Display.Brightness(15, 15));
                entity.setInterpolationDuration(0);
                if (entity instanceof TextDisplay text) {
                    text.setShadowed(false);
                    text.setDefaultBackground(false);
                    text.setSeeThrough(false);
                }
            }));
            node = new Node(display);
            nodes.put(id, node);
        }
        // A node that was blanked and is drawn again gets its hover reset and its cached
        // transforms dropped, so transform() writes it out again.
        if (!node.visible) {
            node.visible = true;
            node.hover = 1;
            node.lastTransform = null;
            node.lastMatrix = null;
        }
        // Teleports only when the world position actually changes.
        if (!location.toVector().equals(node.location)) {
            node.display.teleport(location);
            node.location = location.toVector();
        }
        Vector right = surface.right();
        Vector up = surface.up();
        Vector normal = surface.normal();
        // The surface's right, up and normal vectors become the columns of a rotation matrix,
        // turning the display to face along the surface; the entity's own yaw and pitch stay at
        // zero.
        node.rotation = new Quaternionf().setFromNormalized(new Matrix3f(
                (float) right.getX(), (float) right.getY(), (float) right.getZ(),
                (float) up.getX(), (float) up.getY(), (float) up.getZ(),
                (float) normal.getX(), (float) normal.getY(), (float) normal.getZ()));
        node.display.setRotation(0, 0);
        node.overlayScale = (float) perspectiveScale;
        node.tooltip = tooltip;
        return node;
    }

    private void animate() {
        // While closing, the factor shrinks linearly toward 0.01. While opening, each node uses
        // easeOut of age / duration; for example age 4 with duration 8 gives easeOut(0.5).
        float factor = closing > 0
                ? Math.max(0.01F, 1.0F - (float) (closing - 1) / animationDuration())
                : (animations() ? ArcMenuLayout.easeOut(
                Math.min(1, (float) age / animationDuration())) : 1);
        for (Node node : nodes.values()) {
            if (!node.visible) {
                continue;
            }
            float nodeFactor = closing <= 0 && animations()
                    ? ArcMenuLayout.easeOut(Math.max(0, Math.min(
                    1, (float) (age - node.delay) / animationDuration()))) : factor;
            transform(node, nodeFactor);
        }
    }

    private void transform(Node node, float factor) {
        if (node.tooltip) {
            factor = 1;
        }
        // The final scale combines the animation factor (at least 0.01), the hover scale and the
        // perspective factor.
        float scale = Math.max(0.01F, factor) * node.hover * node.overlayScale;
        Vector3f translation = new Vector3f();
        // Offsets shift panels onto their box centre and left-aligned labels by half their
        // measured width; these are expressed in the display's scaled units.
        if (node.display instanceof TextDisplay text) {
            if (node.panelWidth > 0) {
                translation.x = -0.0125F * node.scale.x * scale;
                translation.y = -0.125F * node.scale.y * scale;
            } else {
                if (node.leftAligned) {
                    translation.x = (float) ((node.textWidth / 2.0 - 1) * 0.025 * node.scale.x * scale);
                }
                translation.y = -0.1F * node.scale.y * node.overlayScale;
            }
        }
        // While animating, content slides in from below.
        if (animations() && !node.tooltip) {
            // At factor 0 the content sits 8.1 design pixels lower, and it reaches its place when
            // the factor is 1.
            translation.y += (float) ArcMenuLayout.worldUnits(
                    (1.0F - factor) * 8.1D, pixelsPerBlock());
        }
        Quaternionf rotation = new Quaternionf(node.rotation);
        // The offset is computed in surface-local axes and then rotated into the surface
        // orientation.
        node.rotation.transform(translation);
        if (node.display instanceof ItemDisplay) {
            // Item displays take a full matrix with an extra half turn about Y after scaling. It
            // is written only when it differs from the last one sent.
            Matrix4f matrix = new Matrix4f().translation(translation).rotate(rotation)
                    .scale(new Vector3f(node.scale).mul(scale)).rotateY((float) Math.PI);
            if (!matrix.equals(node.lastMatrix)) {
                node.display.setInterpolationDelay(0);
                node.display.setTransformationMatrix(matrix);
                node.lastMatrix = matrix;
            }
            return;
        }

        Transformation transformation = new Transformation(translation, rotation,
                new Vector3f(node.scale).mul(scale), new Quaternionf());
        // Unchanged transformations are not sent again, which avoids resending every display on
        // each animated tick.
        if (!transformation.equals(node.lastTransform)) {
            node.display.setInterpolationDelay(0);
            node.display.setTransformation(transformation);
            node.lastTransform = transformation;
        }
        if (node.display instanceof TextDisplay text) {
            // Opacity follows the factor but never drops below 4.
            text.setTextOpacity((byte) Math.max(4, (int) (255 * factor)));
        }
    }

    final double canvasScale() {
        // The global screen-scale also serves as the default for the menu's own value, so with no
        // per-menu override the ratio is 1 and only fit applies. For example, an 800×600 canvas
        // and a 400×300 layout give fit 2.
        double global = ConfigManager.configManager.getDouble(
                "menu.ui.renderers.arcmenu.screen-scale", 1.5D);
        double local = layout.getUi().getDouble("renderers.arcmenu.screen-scale", global);
        double fit = Math.min(surface.getCanvas().getWidth() / layout.getWidth(),
                surface.getCanvas().getHeight() / layout.getHeight());
        return fit * ArcMenuLayout.designPixelsPerBlock(global) / ArcMenuLayout.designPixelsPerBlock(local);
    }

    private double pixelsPerBlock() {
        // Pixels per block in layout units, which shrinks as the canvas scale grows.
        return surface.getCanvas().getPixelsPerBlock() / canvasScale();
    }

    /**
     * Per-id display state plus caches of the last values sent, so unchanged positions and
     * transformations are not sent again.
     */
    private static final class Node {
        private final Display display;
        private Vector3f scale = new Vector3f(1);
        private Quaternionf rotation = new Quaternionf();
        private float hover = 1;
        private boolean leftAligned;
        private double textWidth;
        private double panelWidth;
        private double panelHeight;
        private int delay;
        private Vector location;
        private boolean visible = true;
        private Transformation lastTransform;
        private Matrix4f lastMatrix;
        private float overlayScale = 1;
        private boolean tooltip;

        private Node(Display display) {
            this.display = display;
        }
    }

    /**
     * A clickable rectangle in layout pixels; its id also names the ":panel" node used for
     * highlighting.
     */
    static final class Hit {
        private final String id;
        private final double x, y, w, h;
        private final List<String> tooltip;
        private final Consumer<ClickType> action;

        private Hit(String id, double x, double y, double w, double h, List<String> tooltip, Consumer<ClickType> action) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.tooltip = tooltip;
            this.action = action;

        }
    }


    /**
     * Displays are blanked rather than removed, so a later render can reuse the same entity for
     * that id.
     */
    private static void clearDisplay(Display display) {
        if (display instanceof TextDisplay text) {
            text.setText("");
            text.setBackgroundColor(Color.fromARGB(0));
            text.setTextOpacity((byte) 0);
        } else if (display instanceof ItemDisplay item) {
            item.setItemStack(new ItemStack(Material.AIR));
        }
    }
}

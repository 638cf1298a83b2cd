/*
 * Turns a menu's ui configuration into pixel rectangles for its entries. The constructor checks
 * the canvas and reads each named area under layout.areas as a grid, stack or free region with
 * derived cell sizes. arrange then sorts the entries, places them in their areas, splits grid
 * overflow into pages and rejects overlaps, also checking header and pagination decorations. Any
 * failed check logs an error and clears the valid flag for good, after which arrange yields an
 * empty list.
 */
package cn.velvador.ultimateshop.gui;

import cn.velvador.ultimateshop.managers.ErrorManager;
import cn.velvador.ultimateshop.utils.ConfigurationUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;

public final class MenuUILayout {

    /**
     * Root ui section, or an empty MemoryConfiguration when the menu has none, so later lookups
     * still work on an invalid layout.
     */
    private final ConfigurationSection ui;
    /**
     * Areas keyed by name in configuration order; an invalid area stops loading, so any areas
     * after it are left out.
     */
    private final Map<String, Area> areas = new LinkedHashMap<>();
    private final int width;
    private final int height;
    /**
     * Starts true and only ever becomes false, through invalidate; nothing sets it back.
     */
    private boolean valid = true;

    public MenuUILayout(ConfigurationSection menu) {
        ConfigurationSection configured = menu.getConfigurationSection("ui");
        this.ui = configured == null ? new MemoryConfiguration() : configured;
        // Canvas size defaults to 648 by 396 when not configured.
        this.width = ui.getInt("layout.canvas.width", 648);
        this.height = ui.getInt("layout.canvas.height", 396);
        if (configured == null) {
            invalidate("Menu requires ui configuration");
            return;
        }
        // Height must be a multiple of 9, so 396 = 44 × 9 passes while 400 fails; width has no
        // such rule.
        if (width < 144 || width > 900 || height < 144 || height > 540 || height % 9 != 0) {
            invalidate("Invalid ui.layout.canvas dimensions");
            return;
        }
        ConfigurationSection definitions = ui.getConfigurationSection("layout.areas");
        if (definitions == null) {
            invalidate("Menu requires ui.layout.areas");
            return;
        }
        for (String name : definitions.getKeys(false)) {
            ConfigurationSection definition = definitions.getConfigurationSection(name);
            if (definition == null) {
                invalidate("Invalid layout area: " + name);
                return;
            }
            // Missing coordinates read as 0, so an area without a width or height fails the
            // minimum sizes in validate.
            Box bounds = new Box(definition.getInt("x"), definition.getInt("y"),
                    definition.getInt("width"), definition.getInt("height"));
            if (!validate(bounds, new Box(0, 0, width, height), "area " + name)) {
                return;
            }
            String type = definition.getString("type", "free");
            if (!List.of("grid", "stack", "free").contains(type)) {
                invalidate("Unknown layout type: " + type);
                return;
            }
            int columns = definition.getInt("columns", 1);
            int rows = definition.getInt("rows", 1);
            // gap-x and gap-y each fall back to a shared gap value, then to 0.
            int gapX = definition.getInt("gap-x", definition.getInt("gap", 0));
            int gapY = definition.getInt("gap-y", definition.getInt("gap", 0));
            if (columns < 1 || columns > 36 || rows < 1 || rows > 60 || gapX < 0 || gapY < 0 || gapY % 9 != 0) {
                invalidate("Invalid grid or gap in area " + name);
                return;
            }
            // Columns share the width left after the gaps, rounded down: width 600, 4 columns and
            // gap 12 give (600 - 36) / 4 = 141.
            int cellWidth = (bounds.width - (columns - 1) * gapX) / columns;
            // Stack items default to 36 high; other areas default to the rows' share of the height
            // rounded down to a multiple of 9, e.g. height 360, 3 rows and gap-y 9 give (360 - 18)
            // / 3 = 114, cut to 108.
            int cellHeight = definition.getInt(type.equals("stack") ? "item-height" : "cell-height",
                    type.equals("stack") ? 36 : ((bounds.height - (rows - 1) * gapY) / rows / 9) * 9);
            // Free areas skip the cell checks; a grid must also fit all its rows, e.g. 3 × 108 + 2
            // × 9 = 342 within a height of 360.
            if (!type.equals("free") && (cellWidth < 24 || cellHeight < 27 || cellHeight % 9 != 0
                    || type.equals("grid") && rows * cellHeight + (rows - 1) * gapY > bounds.height)) {
                invalidate("Invalid cell dimensions in area " + name);
                return;
            }
            areas.put(name, new Area(name, type, bounds, columns, rows, gapX, gapY, cellWidth, cellHeight));
        }
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * Returns an unmodifiable copy, whose iteration order is not tied to the configured order.
     */
    public Map<String, Area> getAreas() { return Map.copyOf(areas); }
    public ConfigurationSection getUi() { return ui; }

    /**
     * Header buttons have a fixed height of 27 and a default width of 108; each gets a descending
     * negative slot from -200 and page -1, so it counts on every page. One bad box invalidates the
     * whole layout and yields an empty list.
     */
    public List<Element> getHeaderElements() {
        ConfigurationSection header = ui.getConfigurationSection("layout.header");
        if (header == null) {
            return List.of();
        }
        List<Element> elements = new ArrayList<>();
        int index = -200;
        for (String key : header.getKeys(false)) {
            ConfigurationSection settings = header.getConfigurationSection(key);
            if (settings == null || !settings.getBoolean("enabled", true)) {
                continue;
            }
            Box bounds = new Box(settings.getInt("x"), settings.getInt("y"), settings.getInt("width", 108), 27);
            if (!validate(bounds, new Box(0, 0, width, height), "header " + key)) {
                return List.of();
            }
            elements.add(new Element(index--, "header:" + key, "button", bounds, -1));
        }
        return List.copyOf(elements);
    }

    /**
     * Builds up to three buttons in the fixed order previous, indicator, next, numbered -100,
     * -101, -102 over the enabled ones, with a default size of 36 by 27 and page -1.
     */
    public List<Element> getPaginationElements() {
        ConfigurationSection pagination = ui.getConfigurationSection("layout.pagination");
        if (pagination == null || !pagination.getBoolean("enabled", true)) {
            return List.of();
        }
        List<Element> elements = new ArrayList<>();
        int index = -100;
        for (String key : List.of("previous", "indicator", "next")) {
            ConfigurationSection settings = pagination.getConfigurationSection(key);
            if (settings == null || !settings.getBoolean("enabled", true)) {
                continue;
            }
            Box bounds = new Box(settings.getInt("x"), settings.getInt("y"),
                    settings.getInt("width", 36), settings.getInt("height", 27));
            if (!validate(bounds, new Box(0, 0, width, height), "pagination " + key)) {
                return List.of();
            }
            elements.add(new Element(index--, "pagination:" + key, "button", bounds, -1));
        }
        return List.copyOf(elements);
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Entries are sorted by their placement order, which defaults to the slot, with the slot
     * breaking ties, so automatic grid cells and stack positions follow that order.
     */
    public List<Element> arrange(List<Entry> entries) {
        if (!valid) {
            return List.of();
        }
        List<Entry> ordered = new ArrayList<>(entries);
        ordered.sort(Comparator.comparingInt(this::order).thenComparingInt(Entry::slot));
        List<Element> result = new ArrayList<>();
        Map<String, Map<Integer, Entry>> cells = new HashMap<>();
        Map<String, Integer> stackIndices = new HashMap<>();
        // The first pass only checks areas and reserves explicitly addressed grid cells, so
        // automatic fills in the second pass go around them regardless of sort order.
        for (Entry entry : ordered) {
            ConfigurationSection placement = placement(entry);
            if (placement == null || !placement.getBoolean("enabled", true)) {
                continue;
            }
            String name = placement.getString("area");
            Area area = areas.get(name);
            if (area == null) {
                invalidate("Unknown placement area " + name + " for slot " + entry.slot());
                return List.of();
            }
            if (area.type.equals("grid") && placement.contains("row")) {
                int row = placement.getInt("row");
                int column = placement.getInt("column", 0);
                // Row has no upper bound here: a row past the area's row count lands on a later
                // page.
                if (row < 0 || column < 0 || column >= area.columns) {
                    invalidate("Invalid grid cell for slot " + entry.slot());
                    return List.of();
                }
                // Cells are numbered row by row across pages, e.g. 4 columns, row 2, column 1
                // gives cell 9.
                int cell = row * area.columns + column;
                Entry previous = cells.computeIfAbsent(name, ignored -> new HashMap<>()).putIfAbsent(cell, entry);
                if (previous != null) {
                    invalidate("Duplicate grid cell: slots " + previous.slot() + " and " + entry.slot());
                    return List.of();
                }
            }
        }
        // Second pass computes boxes; the area lookup cannot be null here because the first pass
        // already rejected unknown areas for the same placements.
        for (Entry entry : ordered) {
            ConfigurationSection placement = placement(entry);
            if (placement == null || !placement.getBoolean("enabled", true)) {
                continue;
            }
            Area area = areas.get(placement.getString("area"));
            int page = -1;
            int x;
            int y;
            int w;
            int h;
            if (area.type.equals("grid")) {
                Map<Integer, Entry> occupied = cells.computeIfAbsent(area.name, ignored -> new HashMap<>());
                int cell;
                if (placement.contains("row")) {
                    cell = placement.getInt("row") * area.columns + placement.getInt("column", 0);
                } else {
                    // Automatic grid entries take the lowest free cell and claim it, so they fill
                    // gaps left between explicit cells.
                    cell = 0;
                    while (occupied.containsKey(cell)) {
                        cell++;
                    }
                    occupied.put(cell, entry);
                }
                // Each page holds columns × rows cells: with 4 columns and 3 rows, cell 13 is on
                // page 1 as local cell 1, which is column 1 of row 0.
                page = cell / (area.columns * area.rows);
                int local = cell % (area.columns * area.rows);
                x = area.bounds.x + local % area.columns * (area.cellWidth + area.gapX);
                y = area.bounds.y + local / area.columns * (area.cellHeight + area.gapY);
                w = area.cellWidth;
                h = area.cellHeight;
            } else if (area.type.equals("stack")) {
                // Stack entries get index 0, 1, 2 and so on per area in sorted order and are never
                // paged, so a stack that outgrows its area fails validate below.
                int index = stackIndices.merge(area.name, 1, Integer::sum) - 1;
                x = area.bounds.x;
                y = area.bounds.y + index * (area.cellHeight + area.gapY);
                w = area.bounds.width;
                h = area.cellHeight;
            } else {
                if (!placement.contains("x") || !placement.contains("y")) {
                    invalidate("Free placement requires x and y: slot " + entry.slot());
                    return List.of();
                }
                // Free x and y are offsets from the area's corner, not canvas coordinates.
                x = area.bounds.x + placement.getInt("x");
                y = area.bounds.y + placement.getInt("y");
                w = placement.getInt("width", 108);
                h = placement.getInt("height", 27);
            }
            // Width and height set on the placement override the computed size for every area
            // type, while the position stays.
            Box bounds = new Box(x, y, placement.getInt("width", w), placement.getInt("height", h));
            if (!validate(bounds, area.bounds, "slot " + entry.slot())) {
                return List.of();
            }
            // Entries without configuration are cards; otherwise products default to card and
            // other entries to button.
            String appearance = entry.config() == null ? "card"
                    : entry.config().getString("ui.appearance", entry.product() ? "card" : "button");
            if (!List.of("card", "button").contains(appearance)) {
                invalidate("Unknown ui.appearance: " + appearance);
                return List.of();
            }
            // A card must be at least 99 pixels high, i.e. 11 rows of 9.
            if (appearance.equals("card") && bounds.height < 99) {
                invalidate("Cards require at least 99 pixels of height: slot " + entry.slot());
                return List.of();
            }
            Element element = new Element(entry.slot(), area.name, appearance, bounds, page, entry.product());
            // Two elements clash when they intersect and share a page; page -1, used by stack and
            // free elements, clashes with every page.
            for (Element previous : result) {
                if ((previous.page < 0 || page < 0 || previous.page == page)
                        && previous.bounds.intersects(bounds)) {
                    invalidate("Overlapping UI elements: slots " + previous.slot + " and " + entry.slot());
                    return List.of();
                }
            }
            result.add(element);
        }
        // Header decorations are always checked, pagination ones only when some element sits
        // beyond page 0; decorations are not tested against each other.
        List<Element> decorations = new ArrayList<>(getHeaderElements());
        if (result.stream().anyMatch(element -> element.page > 0)) {
            decorations.addAll(getPaginationElements());
        }
        for (Element decoration : decorations) {
            for (Element element : result) {
                if (decoration.bounds.intersects(element.bounds)) {
                    invalidate("UI element overlaps " + decoration.area + ": slot " + element.slot());
                    return List.of();
                }
            }
        }
        // Header or pagination building may have invalidated the layout while returning an empty
        // list, so the flag is checked again here.
        return valid ? List.copyOf(result) : List.of();
    }

    /**
     * Product entries start from the shared products.placement section; when the entry also has
     * its own ui.placement, the two are combined by ConfigurationUtil.merged, otherwise whichever
     * exists is returned, or null.
     */
    public ConfigurationSection placement(Entry entry) {
        ConfigurationSection own = entry.config() == null ? null : entry.config().getConfigurationSection("ui.placement");
        ConfigurationSection defaults = entry.product()
                ? ui.getConfigurationSection("products.placement") : null;
        if (own != null && defaults != null) {
            return ConfigurationUtil.merged(defaults, own);
        }
        return own == null ? defaults : own;
    }

    private int order(Entry entry) {
        ConfigurationSection placement = placement(entry);
        return placement == null ? entry.slot() : placement.getInt("order", entry.slot());
    }

    /**
     * Requires a width of at least 24, a height of at least 9, y and height as multiples of 9, and
     * the whole box inside its parent; x has no grid rule.
     */
    private boolean validate(Box box, Box parent, String subject) {
        if (box.width < 24 || box.height < 9 || box.y % 9 != 0 || box.height % 9 != 0 || box.x < parent.x
                || box.y < parent.y || box.x + box.width > parent.x + parent.width
                || box.y + box.height > parent.y + parent.height) {
            invalidate("Invalid bounds for " + subject + "; y/height must be multiples of 9 and fit the area");
            return false;
        }
        return true;
    }

    /**
     * Every failure is logged, including later ones after the layout is already invalid.
     */
    private void invalidate(String message) {
        valid = false;
        ErrorManager.errorManager.sendErrorMessage("\u00a7cError: Invalid menu UI layout: " + message);
    }

    public record Area(String name, String type, Box bounds, int columns, int rows,
                       int gapX, int gapY, int cellWidth, int cellHeight) {}
    public record Entry(int slot, ConfigurationSection config, boolean product) {}
    /**
     * The five-argument form, used for header and pagination decorations, marks the element as not
     * a product.
     */
    public record Element(int slot, String area, String appearance, Box bounds, int page, boolean product) {
        public Element(int slot, String area, String appearance, Box bounds, int page) {
            this(slot, area, appearance, bounds, page, false);
        }
    }
    public record Box(int x, int y, int width, int height) {
        /**
         * Uses strict comparisons, so boxes that only share an edge, such as one at x 0 with width
         * 36 and one at x 36, do not intersect.
         */
        public boolean intersects(Box other) {
            return x < other.x + other.width && x + width > other.x
                    && y < other.y + other.height && y + height > other.y;
        }
    }
}

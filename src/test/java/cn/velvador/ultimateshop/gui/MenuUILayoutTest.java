/*
 * Checks MenuUILayout, which reads a ui.layout YAML section (canvas, named grid, stack and free
 * areas, header and pagination) and turns product and button entries into Elements with bounds and
 * page numbers. Each test builds a layout from YAML snippets, calls arrange, and inspects the
 * result, the pagination and header elements, isValid and the last console error. A failed arrange
 * returns an empty list and reports one error line. Some failures, such as a duplicate cell, leave
 * the layout invalid, so later arrange calls return empty too.
 */
package cn.velvador.ultimateshop.gui;

import static cn.velvador.ultimateshop.TestServer.lastConsoleMessage;
import static cn.velvador.ultimateshop.TestServer.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.gui.MenuUILayout.Box;
import cn.velvador.ultimateshop.gui.MenuUILayout.Element;
import cn.velvador.ultimateshop.gui.MenuUILayout.Entry;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MenuUILayoutTest {

    /**
     * CANVAS opens the ui, layout and areas maps and leaves them open; layout() closes them, so
     * snippets passed in must not close them.
     */
    static final String CANVAS = "ui: {layout: {canvas: {width: 648, height: 396}, areas: {";
    /**
     * Two columns in 540 pixels with a 12-pixel gap give cells (540 - 12) / 2 = 264 wide, the
     * second starting at 264 + 12 = 276; with one row, each cell takes the full 234 height.
     */
    static final String GRID = "grid: {type: grid, x: 0, y: 36, width: 540, height: 234, columns: 2, rows: 1, gap-x: 12}";
    static final String PAGINATION = "pagination: {previous: {x: 0, y: 360}, indicator: {x: 40, y: 360}, next: {x: 80, y: 360}}";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * The leading comma lets this be appended inside the ui map after layout.
     */
    static final String PRODUCTS = ", products: {placement: {area: grid}}";

    /**
     * Closes areas after the areas snippet, appends layoutRest inside layout, closes layout, then
     * appends uiRest inside ui and closes ui; non-empty layoutRest and uiRest must therefore start
     * with a comma.
     */
    static MenuUILayout layout(String areas, String layoutRest, String uiRest) {
        return new MenuUILayout(yaml(CANVAS + areas + "}" + layoutRest + "}" + uiRest + "}"));
    }

    /**
     * A null config gives an entry with no section, so the product uses the menu's products
     * placement; the true flag marks the entry as a product.
     */
    static Entry product(int slot, String config) {
        return new Entry(slot, config == null ? null : yaml(config), true);
    }

    /**
     * Buttons carry their own placement under ui.placement and are flagged false.
     */
    static Entry button(int slot, String placement) {
        return new Entry(slot, yaml("ui: {placement: " + placement + "}"), false);
    }

    @Test
    void gridAutoPlacementFillsCellsThenPagesAndAddsPagination() {
        MenuUILayout layout = layout(GRID, ", " + PAGINATION, PRODUCTS);
        // With one row of two cells, the third product wraps to page 1 and takes the first cell
        // again.
        List<Element> elements = layout.arrange(List.of(product(0, null), product(1, null), product(2, null)));
        assertEquals(3, elements.size());
        assertEquals(new Element(0, "grid", "card", new Box(0, 36, 264, 234), 0, true), elements.get(0));
        assertEquals(new Box(276, 36, 264, 234), elements.get(1).bounds());
        assertEquals(new Box(0, 36, 264, 234), elements.get(2).bounds());
        assertEquals(1, elements.get(2).page());
        assertEquals(List.of("pagination:previous", "pagination:indicator", "pagination:next"),
                layout.getPaginationElements().stream().map(Element::area).toList());
        assertEquals(-101, layout.getPaginationElements().get(1).slot());
        assertTrue(layout.isValid());
    }

    @Test
    void explicitCellsAreReservedBeforeAutoPlacementAndMayNotRepeat() {
        MenuUILayout layout = layout(GRID, "", PRODUCTS);
        // Slot 5 claims row 0, column 0 before auto placement runs, so slot 0 takes the second
        // cell and slot 1 moves to page 1.
        List<Element> elements = layout.arrange(List.of(product(0, null),
                product(5, "ui: {placement: {row: 0, column: 0}}"), product(1, null)));
        assertEquals(List.of(0, 1, 0), elements.stream().map(Element::page).toList());
        // The result is not in input order: slot 5 was listed second but comes last here.
        assertEquals(5, elements.get(2).slot());
        assertEquals(0, elements.get(2).bounds().x());
        assertEquals(276, elements.get(0).bounds().x());

        // Two entries naming the same cell make arrange return empty and report both slots.
        assertTrue(layout.arrange(List.of(product(5, "ui: {placement: {row: 1, column: 0}}"),
                product(6, "ui: {placement: {row: 1, column: 0}}"))).isEmpty());
        assertEquals("§cError: Invalid menu UI layout: Duplicate grid cell: slots 5 and 6", lastConsoleMessage());
        assertFalse(layout.isValid());
        // After the duplicate the layout stays invalid, so even a lone auto-placed product gets no
        // elements.
        assertTrue(layout.arrange(List.of(product(0, null))).isEmpty());
    }

    @Test
    void stackAndFreeAreasPlaceByOrderAndOffset() {
        MenuUILayout layout = layout("side: {type: stack, x: 540, y: 0, width: 108, height: 396, gap: 9},"
                + " free: {type: free, x: 0, y: 0, width: 540, height: 396}", "", "");
        // Slot 1 has no order and is stacked above slot 0, which has order 5; slot 2 is placed at
        // its offsets inside the free area.
        List<Element> elements = layout.arrange(List.of(button(1, "{area: side}"), button(0, "{area: side, order: 5}"),
                button(2, "{area: free, x: 10, y: 18, width: 50}")));
        assertEquals(List.of(1, 2, 0), elements.stream().map(Element::slot).toList());
        // Each stack item is 36 tall here, so the second one starts at 36 + 9 gap = 45.
        assertEquals(new Box(540, 0, 108, 36), elements.get(0).bounds());
        // The free area sits at the origin, so the offsets become the box position; with only
        // width 50 given, the height comes out 27.
        assertEquals(new Box(10, 18, 50, 27), elements.get(1).bounds());
        assertEquals(new Box(540, 45, 108, 36), elements.get(2).bounds());
        // Buttons get page -1 rather than a page number.
        assertEquals(-1, elements.get(0).page());
        assertEquals("button", elements.get(0).appearance());

        // Free placement with x but no y is rejected.
        assertTrue(layout.arrange(List.of(button(3, "{area: free, x: 0}"))).isEmpty());
        assertEquals("§cError: Invalid menu UI layout: Free placement requires x and y: slot 3", lastConsoleMessage());
    }

    @Test
    void overlapsCountOnTheSamePageOrWithEveryPageElements() {
        // The free area starts at x 540, right where the grid ends, so it shares no pixels with
        // grid cells.
        String areas = GRID + ", free: {type: free, x: 540, y: 0, width: 108, height: 396}";
        List<Element> paged = layout(areas, "", PRODUCTS)
                .arrange(List.of(product(0, null), product(1, null), product(2, null)));
        assertEquals(3, paged.size());
        // Products 0 and 2 have the same box but sit on pages 0 and 1, so arrange accepts them.
        assertTrue(paged.get(0).bounds().intersects(paged.get(2).bounds()));

        // Boxes at y 0 and y 18, each 27 tall, share 9 rows of pixels, so arrange fails.
        assertTrue(layout(areas, "", "").arrange(List.of(button(0, "{area: free, x: 0, y: 0, width: 50}"),
                button(1, "{area: free, x: 10, y: 18, width: 50}"))).isEmpty());
        assertEquals("§cError: Invalid menu UI layout: Overlapping UI elements: slots 0 and 1", lastConsoleMessage());
        // At y 27 the second box starts where the first ends (0 + 27), so touching edges do not
        // count as overlap.
        assertTrue(layout(areas, "", "").arrange(List.of(button(0, "{area: free, x: 0, y: 0, width: 50}"),
                button(1, "{area: free, x: 0, y: 27, width: 50}"))).size() == 2);
    }

    @Test
    void headerAndPaginationMustFitTheCanvasAndKeepClearOfElements() {
        // The test expects the search entry at x 600 to make the whole layout invalid and to leave
        // no header elements.
        MenuUILayout header = layout(GRID, ", header: {title: {x: 0, y: 0, width: 300}, search: {x: 600, y: 0}}", "");
        assertTrue(header.getHeaderElements().isEmpty());
        assertFalse(header.isValid());

        // The title at y 36 lands on the grid's top edge, so the header is built, but any product
        // placed in the grid clashes with it.
        MenuUILayout clash = layout(GRID, ", header: {title: {x: 0, y: 36}}", PRODUCTS);
        assertEquals(List.of(-200), clash.getHeaderElements().stream().map(Element::slot).toList());
        assertTrue(clash.arrange(List.of(product(0, null))).isEmpty());
        assertEquals("§cError: Invalid menu UI layout: UI element overlaps header:title: slot 0", lastConsoleMessage());

        // Next at y 99 lies inside the grid's span of y 36 to 270. Arrange succeeds with one
        // product and fails with three, which need a second page.
        MenuUILayout pagination = layout(GRID, ", pagination: {next: {x: 0, y: 99}}", PRODUCTS);
        assertEquals(1, pagination.arrange(List.of(product(0, null))).size());
        assertTrue(pagination.arrange(List.of(product(0, null), product(1, null), product(2, null))).isEmpty());
        // With no products section, next at y 378 yields no pagination elements.
        assertFalse(layout(GRID, ", pagination: {next: {x: 0, y: 378}}", "").getPaginationElements().iterator().hasNext());
    }

    @Test
    void cardsNeedNinetyNinePixelsOfHeight() {
        // The products placement puts every card in a 90-pixel-tall free box, below the 99 pixels
        // that cards require.
        MenuUILayout layout = layout("free: {type: free, x: 0, y: 0, width: 648, height: 396}",
                "", ", products: {placement: {area: free, x: 0, y: 0, height: 90}}");
        assertTrue(layout.arrange(List.of(product(0, "ui: {appearance: card}"))).isEmpty());
        assertEquals("§cError: Invalid menu UI layout: Cards require at least 99 pixels of height: slot 0",
                lastConsoleMessage());
    }

    @Test
    void canvasAndGapsAreValidatedOnceAndForGood() {
        // A canvas without width is rejected, and the error is reported as soon as the layout is
        // built.
        assertFalse(new MenuUILayout(yaml("ui: {layout: {canvas: {height: 400}, areas: {}}}")).isValid());
        assertEquals("§cError: Invalid menu UI layout: Invalid ui.layout.canvas dimensions", lastConsoleMessage());
        // With no ui section at all, the layout is invalid but still reports the default width of
        // 648.
        MenuUILayout missing = new MenuUILayout(yaml("title: x"));
        assertFalse(missing.isValid());
        assertEquals(648, missing.getWidth());
        // A gap-y on a grid that gives neither rows nor columns is rejected as an invalid grid or
        // gap.
        assertFalse(layout("grid: {type: grid, x: 0, y: 0, width: 540, height: 234, gap-y: 10}", "", "").isValid());
        assertEquals("§cError: Invalid menu UI layout: Invalid grid or gap in area grid", lastConsoleMessage());
        // A cell-height of 240 exceeds the area's 234-pixel height.
        assertFalse(layout("grid: {type: grid, x: 0, y: 0, width: 540, height: 234, cell-height: 240}", "", "").isValid());
        // An unknown area type makes the layout invalid.
        assertFalse(layout("odd: {type: circle, x: 0, y: 0, width: 540, height: 234}", "", "").isValid());

        MenuUILayout valid = layout(GRID, "", "");
        assertTrue(valid.isValid());
        // An unknown area name and a button placed in a grid area both fail arrange, and
        // afterwards the once-valid layout reports invalid.
        assertTrue(valid.arrange(List.of(button(0, "{area: none}"))).isEmpty());
        assertTrue(valid.arrange(List.of(button(0, "{area: grid}"))).isEmpty());
        assertFalse(valid.isValid());
    }
}

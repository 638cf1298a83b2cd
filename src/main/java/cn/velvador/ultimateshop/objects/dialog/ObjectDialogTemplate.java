package cn.velvador.ultimateshop.objects.dialog;

import cn.velvador.ultimateshop.gui.MenuUILayout;

import java.util.Arrays;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;

/**
 * The Ore look of one layout element: its size, card or button, padding, icon size, background
 * style and theme colours, and the rows (9 pixels each) its name, lore and toolbar take. A card
 * has its name from row 1, its lore and icon from row 3 and its toolbar on the last three rows; a
 * button has its name centred. Settings come from the button's ui.ore, else the menu's ui.ore.
 */
public class ObjectDialogTemplate {

    private final int width;
    private final int height;
    private final boolean card;
    private final int padding;
    private final int iconSize;
    private final int loreLines;
    private final String background;
    private final int[] colors;

    private ObjectDialogTemplate(ConfigurationSection ui, ConfigurationSection button, MenuUILayout.Element element) {
        this.width = element.bounds().width();
        this.height = element.bounds().height();
        this.card = element.appearance().equals("card");
        this.padding = button.getInt("ui.ore.padding", ui.getInt("ore.padding", 4));
        this.iconSize = card ? button.getInt("ui.ore.icon-size", ui.getInt("ore.icon-size", 16)) : 0;
        this.loreLines = button.getInt("ui.ore.lore-lines", ui.getInt("ore.lore-lines", 3));
        this.background = button.getString("ui.ore.background", ui.getString("ore.background", "flat"));
        this.colors = new int[]{color(ui, "card", 0xDC1B2B30), color(ui, "border", 0xFF25333D),
                color(ui, "button.background", 0xFF353A61), color(ui, "accent", 0xFF65E8EF)};
    }

    public static ObjectDialogTemplate fromUi(ConfigurationSection menuConfig, MenuUILayout.Element element) {
        return fromUi(menuConfig, element, null);
    }

    public static ObjectDialogTemplate fromUi(ConfigurationSection menuConfig, MenuUILayout.Element element,
                                              ConfigurationSection buttonConfig) {
        ConfigurationSection ui = menuConfig.getConfigurationSection("ui");
        return new ObjectDialogTemplate(ui == null ? new MemoryConfiguration() : ui,
                buttonConfig == null ? new MemoryConfiguration() : buttonConfig, element);
    }

    /**
     * "#RRGGBB" (opaque), "#AARRGGBB" or an ARGB number of ui.theme.<path>.
     */
    private static int color(ConfigurationSection ui, String path, int fallback) {
        Object value = ui.get("theme." + path);
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value instanceof String text && text.matches("#[a-fA-F0-9]{6}([a-fA-F0-9]{2})?")) {
            long parsed = Long.parseLong(text.substring(1), 16);
            return text.length() == 7 ? (int) parsed | 0xFF000000 : (int) parsed;
        }
        return fallback;
    }

    /**
     * Sizes on the 9-pixel grid with room for the padding, the icon and, on cards, the toolbar.
     */
    public boolean isValid() {
        return width >= 24 && width <= 900 && height >= 9 && height % 9 == 0 && padding >= 0
                && padding * 2 + iconSize + 8 < width && iconSize >= 0 && iconSize <= 64
                && background.matches("[a-z0-9_.-]+") && (!card || getDetailsRow() > getLoreRow());
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isCard() { return card; }
    public int getPadding() { return padding; }
    public int getIconSize() { return iconSize; }
    public String getBackground() { return background; }
    public int getLoreLines() { return loreLines; }

    /**
     * ARGB of "card", "border", "button" or "accent".
     */
    public int getColor(String name) {
        return colors[switch (name) {
            case "card" -> 0;
            case "border" -> 1;
            case "button" -> 2;
            default -> 3;
        }];
    }

    /**
     * Templates that draw the same pixels share one id.
     */
    public String getResourceId() {
        return "ore/" + (card ? "card" : "button") + "_" + width + "x" + height + "_" + background + "_"
                + Integer.toHexString(Arrays.hashCode(colors));
    }

    public int getNameLines(boolean product) {
        return card ? 2 : 1;
    }

    public int getNameRow(int lines) {
        return card ? 1 : Math.max(0, (height / 9 - lines) / 2);
    }

    public int getLoreRow() {
        return card ? 3 : getNameRow(1) + 1;
    }

    public int getDetailsRow() {
        return card ? height / 9 - 3 : height / 9;
    }

    public int getDetailsTextRow() {
        return getDetailsRow() + 1;
    }
}

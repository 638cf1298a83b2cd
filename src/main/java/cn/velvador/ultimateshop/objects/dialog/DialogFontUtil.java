package cn.velvador.ultimateshop.objects.dialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Characters and ids of the Ore resource pack's fonts. Horizontal moves use the spacing font,
 * whose characters advance by ±0.5 × 2^k pixels; backgrounds and icons use one private-use
 * character per vertical offset, tile row and tile column.
 */
public final class DialogFontUtil {

    public static final int TILE_SIZE = 126;

    private static final int SPACE_BITS = 12;
    private static final int POSITIVE_SPACE = 0xE000;
    private static final int NEGATIVE_SPACE = 0xE020;
    private static final Pattern SPRITE = Pattern.compile("<sprite:\"?([a-z0-9_.-]+):[a-z0-9_/.-]+\"?:([a-z0-9_/.-]+)>");

    private DialogFontUtil() {
    }

    /**
     * Spacing characters that move by the width rounded to half a pixel; negative moves left.
     */
    public static String getSpace(double width) {
        long units = Math.round(width * 2);
        int base = units < 0 ? NEGATIVE_SPACE : POSITIVE_SPACE;
        units = Math.min(Math.abs(units), (1L << SPACE_BITS) - 1);
        StringBuilder result = new StringBuilder();
        for (int bit = SPACE_BITS - 1; bit >= 0; bit--) {
            if ((units & (1L << bit)) != 0) {
                result.append((char) (base + bit));
            }
        }
        return result.toString();
    }

    /**
     * The advance of every spacing character, for the spacing font.
     */
    public static Map<String, Double> getSpaceAdvances() {
        Map<String, Double> advances = new LinkedHashMap<>();
        for (int bit = 0; bit < SPACE_BITS; bit++) {
            advances.put(String.valueOf((char) (POSITIVE_SPACE + bit)), 0.5 * (1 << bit));
            advances.put(String.valueOf((char) (NEGATIVE_SPACE + bit)), -0.5 * (1 << bit));
        }
        return advances;
    }

    /**
     * Tiles of at most 126 pixels that, each advancing one pixel more than its width and drawn one
     * pixel back after the first, cover a width.
     */
    public static int getTileCount(int width) {
        return Math.max(1, (width - 2) / TILE_SIZE + 1);
    }

    public static String getBackgroundCharacter(int y, int tileRow, int tileColumn) {
        return Character.toString(0xF0000 + Math.max(0, y / 9) * 64 + tileRow * 8 + tileColumn);
    }

    /**
     * The texture of a sprite tag: <sprite:"minecraft:items":item/apple> gives
     * "minecraft:item/apple"; anything else gives null.
     */
    public static String getIconTexture(String icon) {
        Matcher matcher = icon == null ? null : SPRITE.matcher(icon.trim());
        return matcher != null && matcher.matches() ? matcher.group(1) + ":" + matcher.group(2) : null;
    }

    /**
     * The texture as a relative path: "minecraft:item/apple" gives "minecraft/item/apple".
     */
    public static String getIconId(String texture) {
        return texture.replace(':', '/');
    }

    public static String getIconFontId(String texture, int iconSize, String background, int loreRow) {
        return "ore/icon/" + getIconId(texture) + "_" + iconSize + "_" + background + "_" + loreRow;
    }
}

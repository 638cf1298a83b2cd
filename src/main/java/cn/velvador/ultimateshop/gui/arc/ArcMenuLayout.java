package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry and text helpers of the ArcMenu renderer. Layout units are design pixels with the
 * origin at the top-left; one line of text at size 1 is 10 pixels tall.
 */
final class ArcMenuLayout {

    /**
     * Vanilla text displays draw 40 text pixels per block at scale 1.
     */
    private static final double TEXT_PIXELS_PER_BLOCK = 40;

    private ArcMenuLayout() {
    }

    /**
     * 128 design pixels per block at screen scale 1; a larger screen scale draws larger.
     */
    static double designPixelsPerBlock(double screenScale) {
        return 128 / Math.max(0.25, screenScale);
    }

    static boolean contains(double x, double y, double left, double top, double width, double height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    /**
     * The widest line's width in pixels of the vanilla font; § codes take no width.
     */
    static int textWidth(String text) {
        int widest = 0;
        for (String line : text.split("\n", -1)) {
            widest = Math.max(widest, line.replaceAll("§.", "").codePoints().map(TextUtil::getGlyphWidth).sum());
        }
        return widest;
    }

    /**
     * Splits each line at spaces into lines at most width pixels wide; a word longer than width
     * is cut. Colour codes carry over to the next line.
     */
    static List<String> wrap(List<String> lines, int width) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            StringBuilder current = new StringBuilder();
            for (String word : line.split(" ", -1)) {
                String candidate = current.length() == 0 ? word : current + " " + word;
                if (current.length() > 0 && textWidth(candidate) > width) {
                    result.add(current.toString());
                    current = new StringBuilder(lastCodes(current.toString()) + word);
                } else {
                    current = new StringBuilder(candidate);
                }
                while (textWidth(current.toString()) > width && current.length() > 1) {
                    String cut = ellipsize(current.toString(), width).replaceFirst("…$", "");
                    result.add(cut);
                    current = new StringBuilder(lastCodes(cut) + current.substring(cut.length()));
                }
            }
            result.add(current.toString());
        }
        return result;
    }

    private static String lastCodes(String text) {
        int index = text.lastIndexOf('§');
        return index >= 0 && index + 1 < text.length() ? text.substring(index, index + 2) : "";
    }

    /**
     * The text cut to width pixels with "…" at the end when it is wider.
     */
    static String ellipsize(String text, int width) {
        if (textWidth(text) <= width) {
            return text;
        }
        int limit = width - TextUtil.getGlyphWidth('…');
        StringBuilder result = new StringBuilder();
        int used = 0;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character == '§' && index + 1 < text.length()) {
                result.append(character).append(text.charAt(++index));
                continue;
            }
            used += TextUtil.getGlyphWidth(character);
            if (used > limit) {
                break;
            }
            result.append(character);
        }
        return result + "…";
    }

    /**
     * A tooltip's top-left corner: below and right of the point, moved left or up when it would
     * leave the window, and kept inside it.
     */
    static Box place(double x, double y, double width, double height, double windowWidth, double windowHeight) {
        double left = x + 12 + width > windowWidth ? x - 12 - width : x + 12;
        double top = y + 12 + height > windowHeight ? y - 12 - height : y + 12;
        return new Box(Math.max(0, Math.min(windowWidth - width, left)), Math.max(0, Math.min(windowHeight - height, top)));
    }

    /**
     * The y of a text display (its bottom line) for text filling a box from its top, less the
     * padding at the bottom.
     */
    static double textAnchorY(double top, double height, double size, double padding) {
        return top + height - padding;
    }

    /**
     * The y of one line of text centred in a box.
     */
    static double textCenterY(double top, double height, double size) {
        return top + (height + 10 * size) / 2;
    }

    /**
     * The scale of a text display's background for a panel width; one space draws 4 text pixels.
     */
    static double panelScaleX(double width, double pixelsPerBlock) {
        return worldUnits(width, pixelsPerBlock) * TEXT_PIXELS_PER_BLOCK / 4;
    }

    /**
     * The scale of a text display's background for a panel height; one line is 10 text pixels.
     */
    static double panelScaleY(double height, double pixelsPerBlock) {
        return worldUnits(height, pixelsPerBlock) * TEXT_PIXELS_PER_BLOCK / 10;
    }

    /**
     * The scale at which one text pixel of a size-1 font is one design pixel, times the size.
     */
    static double textScale(double size, double pixelsPerBlock) {
        return size * TEXT_PIXELS_PER_BLOCK / pixelsPerBlock;
    }

    static double worldUnits(double pixels, double pixelsPerBlock) {
        return pixels / pixelsPerBlock;
    }

    /**
     * In mouse mode every layer must stay behind the cursor: depths 0 to 110 are pressed into the
     * room before the cursor's depth, in their order.
     */
    static double cursorSafeDepth(double depth, double cursorDepth, double canvasScale) {
        return depth / 110 * Math.max(0, cursorDepth - 0.5) / canvasScale;
    }

    /**
     * A layer raised towards the player looks larger; this factor shrinks it back to its size on
     * the surface.
     */
    static double overlayScale(double depth, double pixelsPerBlock, double designDistance) {
        return Math.max(0.1, (designDistance - worldUnits(depth, pixelsPerBlock)) / designDistance);
    }

    static float easeOut(float progress) {
        float rest = 1 - Math.max(0, Math.min(1, progress));
        return 1 - rest * rest * rest;
    }

    static final class Box {
        final double x;
        final double y;

        Box(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}

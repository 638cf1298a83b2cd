package cn.velvador.ultimateshop.methods;

import cn.velvador.ultimateshop.objects.dialog.DialogFontUtil;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogPackUsage;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogTemplate;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the Ore resource pack: pack.mcmeta, the spacing font, a font of background tiles per
 * background texture and a font per icon, each with one character per vertical offset. The
 * renderer draws backgrounds and icons on the body's first line and the row of y = Y one line
 * lower, so each glyph is placed at Y + 9 below its line's top (an ascent of 7 - 9 - Y).
 */
public final class GenerateDialogPack {

    private GenerateDialogPack() {
    }

    /**
     * Writes the pack beside the old folder and swaps it in while stillCurrent holds; returns
     * whether it was published.
     */
    public static boolean generateFolder(Path packFolder, ObjectDialogPackUsage usage, int format, Path textures,
                                         BooleanSupplier stillCurrent) throws IOException {
        Path temporary = packFolder.resolveSibling(packFolder.getFileName() + ".new");
        delete(temporary);
        Path assets = temporary.resolve("assets/ultimateshop");
        write(temporary.resolve("pack.mcmeta"), new JSONObject().put("pack", new JSONObject()
                .put("description", "UltimateShop Ore dialogs").put("min_format", format).put("max_format", format)));
        write(assets.resolve("font/ore/spacing.json"), new JSONObject().put("providers", new JSONArray().put(
                new JSONObject().put("type", "space").put("advances", new JSONObject(DialogFontUtil.getSpaceAdvances())))));
        for (Map.Entry<String, ObjectDialogPackUsage.Background> entry : usage.getBackgrounds().entrySet()) {
            ObjectDialogPackUsage.Background background = entry.getValue();
            BufferedImage image = drawBackground(background);
            JSONArray providers = new JSONArray();
            for (int row = 0, tileRow = 0; row < image.getHeight(); row += DialogFontUtil.TILE_SIZE, tileRow++) {
                int tileHeight = Math.min(DialogFontUtil.TILE_SIZE, image.getHeight() - row);
                for (int tileColumn = 0; tileColumn < DialogFontUtil.getTileCount(image.getWidth()); tileColumn++) {
                    int column = tileColumn * DialogFontUtil.TILE_SIZE;
                    String file = entry.getKey() + "_" + tileRow + "_" + tileColumn + ".png";
                    writeImage(assets.resolve("textures/" + file), image.getSubimage(column, row,
                            Math.min(DialogFontUtil.TILE_SIZE, image.getWidth() - 1 - column), tileHeight));
                    for (int offset : background.offsets()) {
                        providers.put(bitmap(file, tileHeight, 7 - 9 - offset - row,
                                DialogFontUtil.getBackgroundCharacter(offset, tileRow, tileColumn)));
                    }
                }
            }
            write(assets.resolve("font/" + entry.getKey() + ".json"), new JSONObject().put("providers", providers));
        }
        for (Map.Entry<String, ObjectDialogPackUsage.Icon> entry : usage.getIcons().entrySet()) {
            ObjectDialogPackUsage.Icon icon = entry.getValue();
            Path source = textures.resolve(DialogFontUtil.getIconId(icon.texture()) + ".png");
            BufferedImage texture = ImageIO.read(source.toFile());
            if (texture == null) {
                throw new IOException("Unreadable icon PNG " + source);
            }
            // The client sizes a bitmap glyph by its last column with any alpha and advances it one
            // pixel more: one column more, holding one pixel of the lowest alpha, makes icon size + 2.
            BufferedImage scaled = new BufferedImage(icon.size() + 1, icon.size(), BufferedImage.TYPE_INT_ARGB);
            scaled.createGraphics().drawImage(texture, 0, 0, icon.size(), icon.size(), null);
            scaled.setRGB(icon.size(), 0, 0x01000000);
            String file = entry.getKey() + ".png";
            writeImage(assets.resolve("textures/" + file), scaled);
            JSONArray providers = new JSONArray();
            for (int offset : icon.offsets()) {
                providers.put(bitmap(file, icon.size(), 7 - 9 - offset - icon.loreRow() * 9,
                        DialogFontUtil.getBackgroundCharacter(offset, 0, 0)));
            }
            write(assets.resolve("font/" + entry.getKey() + ".json"), new JSONObject().put("providers", providers));
        }
        if (!stillCurrent.getAsBoolean()) {
            delete(temporary);
            return false;
        }
        Path old = packFolder.resolveSibling(packFolder.getFileName() + ".old");
        delete(old);
        if (Files.exists(packFolder)) {
            Files.move(packFolder, old);
        }
        Files.move(temporary, packFolder, StandardCopyOption.ATOMIC_MOVE);
        delete(old);
        return true;
    }

    /**
     * The panel in the template's theme colours: the card or button colour with a 1-pixel border,
     * the accent border when selected, and half as opaque when disabled.
     */
    private static BufferedImage drawBackground(ObjectDialogPackUsage.Background background) {
        ObjectDialogTemplate template = background.template();
        BufferedImage image = new BufferedImage(template.getWidth(), template.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int fill = template.getColor(background.card() ? "card" : "button");
        int border = template.getColor(background.selected() ? "accent" : "border");
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                boolean edge = x == 0 || y == 0 || x >= image.getWidth() - 2 || y == image.getHeight() - 1;
                int color = edge ? border : fill;
                image.setRGB(x, y, background.enabled() ? color : color & 0xFFFFFF | (color >>> 25) << 24);
            }
        }
        return image;
    }

    private static JSONObject bitmap(String file, int height, int ascent, String character) {
        return new JSONObject().put("type", "bitmap").put("file", "ultimateshop:" + file).put("height", height)
                .put("ascent", ascent).put("chars", new JSONArray().put(character));
    }

    private static void write(Path file, JSONObject content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content.toString(2), StandardCharsets.UTF_8);
    }

    private static void writeImage(Path file, BufferedImage image) throws IOException {
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    private static void delete(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }
}

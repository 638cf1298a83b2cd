/*
 * Builds a Paper dialog whose body draws a grid of shop widgets as one block of positioned text,
 * using a spacing font to move the cursor sideways and per-texture fonts for backgrounds and
 * icons. The create method sorts widgets by x and wraps each widget's name, lore and details into
 * 9-pixel rows of glyphs. It then emits a background layer and one text line per 9-pixel row,
 * where each covering widget contributes exactly its template width. Rows carry hover text and
 * player-checked click callbacks that forward the GUI generation captured at build time. Vanilla
 * item and block translation keys are replaced with localized names, and a re-render is scheduled
 * if the player's language file is still loading.
 */
package cn.velvador.ultimateshop.paper.dialog;

import cn.velvador.ultimateshop.gui.DialogGUI;
import cn.velvador.ultimateshop.gui.dialog.DialogResponse;
import cn.velvador.ultimateshop.gui.dialog.DialogView;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.DialogPackManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.managers.MinecraftResourceManager;
import cn.velvador.ultimateshop.objects.dialog.DialogFontUtil;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogScreen;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogTemplate;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogWidget;
import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;
import cn.velvador.ultimateshop.utils.SchedulerUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.body.DialogBody;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ObjectComponent;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.ShadowColor;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

public class PaperOreRenderer {

    /**
     * Glyphs in this font are only used as horizontal advances produced by
     * DialogFontUtil.getSpace; visible text is forced into TEXT_FONT instead.
     */
    private static final Key SPACING_FONT = Key.key("ultimateshop:ore/spacing");
    private static final Key TEXT_FONT = Key.key("minecraft:default");

    /**
     * The background is appended first, and then each row line, so every position here is relative
     * to the left edge at x = 0. Widget rows assume that widgets on the same line do not overlap
     * once sorted by x, because each gap is computed from the previous widget's end.
     */
    public static Dialog create(Player player,
                                DialogGUI gui,
                                DialogView dialogView) {
        ObjectDialogScreen screen = dialogView.getScreen();

        long generation = gui.getGeneration();

        List<ObjectDialogWidget> widgets = screen.getWidgets().stream()
                .sorted(Comparator.comparingInt(ObjectDialogWidget::getX)).toList();
        // Language loading is requested before any text is built, so a locale that is already
        // cached is used in this render, while a pending one triggers a later refresh.
        refreshAfterLanguageLoad(player, gui, dialogView, generation, widgets);

        Map<ObjectDialogWidget, Map<Integer, List<Glyph>>> texts = new HashMap<>();

        for (ObjectDialogWidget widget : widgets) {
            texts.put(widget, getText(player, widget));
        }

        Component screenBody = Component.empty()
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, false)
                .color(NamedTextColor.WHITE)
                .append(getBackground(screen, widgets));

        // Each pass emits one 9-pixel text line. A widget covers the line when y lies in
        // [widget.y, widget.y + height); for example, y = 18 and height 27 cover y = 18, 27 and
        // 36, which are rows 0, 1 and 2.
        for (int y = 0; y < screen.getHeight(); y += 9) {
            screenBody = screenBody.append(Component.newline());

            int last = 0;

            for (ObjectDialogWidget widget : widgets) {
                if (y < widget.getY() || y >= widget.getY() + widget.getTemplate().getHeight()) {
                    continue;
                }

                // This moves from the previous widget's right edge to this widget's x. For
                // example, a first widget at x = 10 gets a 10-pixel advance from last = 0.
                screenBody = screenBody.append(spacing(widget.getX() - last));

                int row = (y - widget.getY()) / 9;
                screenBody = screenBody.append(getWidgetRow(
                        player, gui, generation, widget, row, texts.get(widget).get(row)
                ));

                last = widget.getX() + widget.getTemplate().getWidth();
            }

            // This pads the line to the full screen width; for example, a 200-wide screen with
            // last = 150 gets 50 more pixels, so every line ends at the same column.
            screenBody = screenBody.append(spacing(screen.getWidth() - last));
        }

        List<DialogBody> body = new ArrayList<>();

        for (String text : dialogView.getBody()) {
            body.add(DialogBody.plainMessage(PaperTextUtil.modernParse(text, player)));
        }

        body.add(DialogBody.plainMessage(screenBody, screen.getWidth() + 16));

        List<ActionButton> buttons = PaperDialogFactory.createButtons(player, gui, dialogView, generation);

        // With escape closing disabled and afterAction set to NONE, the dialog stays on screen
        // after a button action, and only the GUI's own actions replace or close it.
        return Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(PaperTextUtil.modernParse(dialogView.getTitle(), player))
                        .body(body)
                        .pause(false)
                        .canCloseWithEscape(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .build())
                .type(PaperDialogFactory.createType(player, gui, dialogView, buttons)));
    }

    /**
     * Two passes share one cursor. The first draws each widget's tiled background texture. The
     * cursor then rewinds to x = 0 with -lastEnd, and the second pass overlays enlarged icons. The
     * result ends at the screen width so the row lines that follow start from a known column.
     */
    private static Component getBackground(ObjectDialogScreen screen,
                                           List<ObjectDialogWidget> widgets) {
        Component background = Component.empty();

        int lastEnd = 0;

        for (ObjectDialogWidget widget : widgets) {
            ObjectDialogTemplate template = widget.getTemplate();
            // For example, a card template with an action id and no selection gives resourceId +
            // "_product_enabled_background". The "_selected" part applies only to non-product
            // widgets that have an action.
            String texture = template.getResourceId()
                    + (template.isCard() ? "_product" : "_button")
                    + (widget.getActionId() != null ? "_enabled" : "_disabled")
                    + (!widget.isProduct() && widget.isSelected() && widget.getActionId() != null ? "_selected" : "")
                    + "_background";

            background = background.append(spacing(widget.getX() - lastEnd));

            // Background textures are split into tiles of 126 pixels high, each row moving back to the widget start.
            for (int row = 0, tileRow = 0; row < template.getHeight(); row += DialogFontUtil.TILE_SIZE, tileRow++) {
                if (row != 0) {
                    background = background.append(spacing(-template.getWidth()));
                }

                // Adjacent tile columns are drawn with a one-pixel step back between them so their
                // images join without a gap.
                for (int tileColumn = 0; tileColumn < DialogFontUtil.getTileCount(template.getWidth()); tileColumn++) {
                    if (tileColumn != 0) {
                        background = background.append(spacing(-1));
                    }

                    // The character chooses the glyph variant for the widget's y and this tile
                    // position, and the font key chooses the texture built from the parts above.
                    background = background.append(Component.text(DialogFontUtil.getBackgroundCharacter(widget.getY(), tileRow, tileColumn))
                            .font(Key.key("ultimateshop:" + texture))
                            .color(NamedTextColor.WHITE)
                            .shadowColor(ShadowColor.none()));
                }
            }

            lastEnd = widget.getX() + template.getWidth();
        }

        background = background.append(spacing(-lastEnd));
        lastEnd = 0;

        for (ObjectDialogWidget widget : widgets) {
            ObjectDialogTemplate template = widget.getTemplate();
            String icon = DialogFontUtil.getIconTexture(widget.getIcon());

            // Widgets without an enlarged icon are skipped here and draw nothing in the icon
            // layer.
            if (!hasEnlargedIcon(widget)) {
                continue;
            }

            int x = widget.getX() + template.getPadding();
            String fontId = DialogFontUtil.getIconFontId(icon, template.getIconSize(), template.getBackground(), template.getLoreRow());

            background = background.append(spacing(x - lastEnd))
                    .append(Component.text(DialogFontUtil.getBackgroundCharacter(widget.getY(), 0, 0))
                            .font(Key.key("ultimateshop:" + fontId))
                            .color(NamedTextColor.WHITE)
                            .shadowColor(ShadowColor.none()));

            // The cursor after the icon glyph is taken as iconSize + 2 past x; for example, x = 14
            // with a 32-pixel icon puts it at 48.
            lastEnd = x + template.getIconSize() + 2;
        }

        return background.append(spacing(screen.getWidth() - lastEnd));
    }

    /**
     * Every branch leaves the cursor exactly template width past its start, which create relies on
     * when it sets last = x + width. The icon-amount overlay steps back and then forward by the
     * same total, so it adds no net width.
     */
    private static Component getWidgetRow(Player player,
                                          DialogGUI gui,
                                          long generation,
                                          ObjectDialogWidget widget,
                                          int row,
                                          List<Glyph> text) {
        ObjectDialogTemplate template = widget.getTemplate();
        // Product rows from the details row down are toolbar rows. If the toolbar is empty, they
        // fall through to normal text, which shows the details label stored in getText.
        boolean toolbarRow = widget.isProduct() && row >= template.getDetailsRow();
        Component component = Component.empty().font(TEXT_FONT);

        if (toolbarRow && !widget.getToolbar().isEmpty()) {
            // For example, a 120-pixel template with 3 actions gives 40-pixel cells. A label is
            // wrapped to cell - 16 on one line and drawn 12 pixels in, so a 20-pixel label is
            // followed by 40 - 12 - 20 = 8 pixels of padding.
            double cell = (double) template.getWidth() / widget.getToolbar().size();

            for (ObjectDialogWidget.ToolbarAction action : widget.getToolbar()) {
                Component cellComponent = spacing(cell);

                if (row == template.getDetailsTextRow()) {
                    List<List<Glyph>> label = wrap(PaperTextUtil.modernParse(action.label(), player), (int) cell - 16, 1, player, true);
                    List<Glyph> glyphs = label.isEmpty() ? List.of() : label.get(0);
                    double glyphWidth = glyphs.stream().mapToDouble(Glyph::width).sum();
                    double offset = 12;

                    cellComponent = spacing(offset)
                            .append(label(glyphs))
                            .append(spacing(cell - offset - glyphWidth));
                }

                // Every toolbar row of a cell is clickable, not only the row holding the label.
                // Unlimited uses keep the callback valid for repeated clicks. Clicks from any
                // audience other than the dialog's player are ignored.
                cellComponent = cellComponent.clickEvent(ClickEvent.callback(audience -> {
                    if (!(audience instanceof Player target) || !target.getUniqueId().equals(player.getUniqueId())) {
                        return;
                    }

                    SchedulerUtil.runSync(player, () -> gui.handleAction(action.id(), DialogResponse.empty(), generation));
                }, ClickCallback.Options.builder().uses(-1).build()));
                component = component.append(cellComponent);
            }

            return component;
        }

        int availableWidth = template.getWidth();
        boolean enlargedIcon = hasEnlargedIcon(widget);

        if (text != null && !text.isEmpty()) {
            double textWidth = text.stream().mapToDouble(Glyph::width).sum();
            // Rows beside an enlarged icon start past the icon plus an 8-pixel gap; for example,
            // padding 6 and icon size 32 give 46. Rows from the details row down and rows without
            // an icon use just the padding.
            int textOffset = enlargedIcon && row < template.getDetailsRow() ? template.getPadding() + template.getIconSize() + 8 : template.getPadding();

            component = component.append(spacing(textOffset))
                    .append(label(text))
                    .append(spacing(availableWidth - textOffset - textWidth));
        } else {
            component = component.append(spacing(availableWidth));
        }

        // The amount goes on the lore row plus roughly the icon's height in rows. For example,
        // icon size 32 gives round(25 / 9f) = 3 extra rows, and small icons under 7 pixels add
        // none.
        int countRow = template.getLoreRow() + Math.max(0, Math.round((template.getIconSize() - 7) / 9f));
        String iconText = widget.getIconText();

        if (enlargedIcon && iconText != null && !iconText.isEmpty() && row == countRow
                && (!"1".equals(iconText) || !DialogPackManager.hidesOneIconAmount())) {
            int textWidth = iconText.codePoints().map(TextUtil::getGlyphWidth).sum();
            int iconEnd = template.getPadding() + template.getIconSize() + 1;

            // Step back into the row to draw the amount right-aligned at the icon's bottom corner.
            component = component.append(spacing(iconEnd - textWidth - availableWidth))
                    .append(Component.text(iconText, NamedTextColor.WHITE)
                            .font(TEXT_FONT)
                            .decoration(TextDecoration.BOLD, false)
                            .decoration(TextDecoration.ITALIC, false)
                            .shadowColor(ShadowColor.shadowColor(0xFF3F3F3F)))
                    .append(spacing(availableWidth - iconEnd));
        }

        // Every row of the widget gets the same hover: the name followed by the hover lore, one
        // entry per line.
        Component hover = PaperTextUtil.modernParse(widget.getName() + "\n" + String.join("\n", widget.getHoverLore()), player);
        component = component.hoverEvent(hover);

        // Only rows the widget accepts as clickable forward its action id. The stale-click
        // handling depends on the generation captured when this dialog was built.
        if (widget.canClickRow(row)) {
            component = component.clickEvent(ClickEvent.callback(audience -> {
                if (!(audience instanceof Player target) || !target.getUniqueId().equals(player.getUniqueId())) {
                    return;
                }

                SchedulerUtil.runSync(player, () -> gui.handleAction(widget.getActionId(), DialogResponse.empty(), generation));
            }, ClickCallback.Options.builder().uses(-1).build()));
        }

        return component;
    }

    /**
     * Returns a map from row index to glyphs. Rows without an entry come back as null and render
     * as blank padding in getWidgetRow. Name lines are placed first, then lore from the lore row,
     * then the product details row, so a later entry replaces an earlier one on the same row.
     */
    private static Map<Integer, List<Glyph>> getText(Player player,
                                                     ObjectDialogWidget widget) {
        ObjectDialogTemplate template = widget.getTemplate();
        int textWidth = template.getWidth() - template.getPadding() * 2;
        Map<Integer, List<Glyph>> rows = new HashMap<>();

        boolean enlargedIcon = hasEnlargedIcon(widget);
        Component name = PaperTextUtil.modernParse(widget.getName(), player);
        boolean renderSprite = PaperTextUtil.shouldShowSprite(widget.getShowSprite(), enlargedIcon);

        // When sprites are not shown, object components are removed from the name. Otherwise, a
        // product that has an icon texture and no object in its name gets the icon parsed as text
        // plus a space prepended, but only if the widget asks for it explicitly or the config
        // enables auto-adding.
        if (!renderSprite) {
            name = PaperTextUtil.withoutObjects(name);
        } else if (widget.isProduct() && DialogFontUtil.getIconTexture(widget.getIcon()) != null && !containsObject(name)
                && (Boolean.TRUE.equals(widget.getShowSprite())
                || ConfigManager.configManager.getBoolean("menu.dialog.auto-add-sprite.enabled"))) {
            name = PaperTextUtil.modernParse(widget.getIcon(), player).append(Component.space()).append(name);
        }

        // This matches the text offset in getWidgetRow: an enlarged icon takes its size plus 8
        // pixels of the wrap width, and lore also uses this reduced width.
        int nameWidth = enlargedIcon ? textWidth - template.getIconSize() - 8 : textWidth;
        List<List<Glyph>> nameLines = wrap(name, nameWidth, template.getNameLines(widget.isProduct()), player, true);
        int namePosition = template.getNameRow(nameLines.size());

        for (int line = 0; line < nameLines.size(); line++) {
            rows.put(namePosition + line, nameLines.get(line));
        }

        int loreLines = template.getLoreLines();

        // Lore is capped so it cannot reach the details region of a product, or run past the last
        // row of other widgets. For example, height 54 (6 rows) with lore row 2 allows at most 4
        // lore lines.
        if (widget.isProduct()) {
            loreLines = Math.min(loreLines, template.getDetailsRow() - template.getLoreRow());
        } else {
            loreLines = Math.min(loreLines, template.getHeight() / 9 - template.getLoreRow());
        }

        if (loreLines > 0) {
            Component lore = PaperTextUtil.modernParse(String.join("\n", widget.getLore()), player);
            List<List<Glyph>> loreText = wrap(lore, nameWidth, loreLines, player);

            for (int line = 0; line < loreText.size(); line++) {
                rows.put(template.getLoreRow() + line, loreText.get(line));
            }
        }

        if (widget.isProduct()) {
            // The details label is wrapped to the full inner width and truncated to one line,
            // without trimming leading blanks.
            List<List<Glyph>> details = wrap(PaperTextUtil.modernParse(widget.getActionLabel(), player), textWidth, 1, player);

            if (!details.isEmpty()) {
                rows.put(template.getDetailsTextRow(), details.get(0));
            }
        }

        return rows;
    }

    private static boolean containsObject(Component component) {
        return component instanceof ObjectComponent || component.children().stream().anyMatch(PaperOreRenderer::containsObject);
    }

    /**
     * True only when the icon resolves to a texture, the template reserves a non-zero icon size,
     * and either no dialog pack manager exists or the pack provides that icon font for the
     * widget's y.
     */
    private static boolean hasEnlargedIcon(ObjectDialogWidget widget) {
        ObjectDialogTemplate template = widget.getTemplate();
        String texture = DialogFontUtil.getIconTexture(widget.getIcon());

        if (texture == null || template.getIconSize() == 0) {
            return false;
        }

        String fontId = DialogFontUtil.getIconFontId(texture, template.getIconSize(), template.getBackground(), template.getLoreRow());

        return DialogPackManager.dialogPackManager == null || DialogPackManager.dialogPackManager.hasIcon(fontId, widget.getY());
    }

    private static List<List<Glyph>> wrap(Component component,
                                          int width,
                                          int maxLines,
                                          Player player) {
        return wrap(component, width, maxLines, player, false);
    }

    /**
     * This is greedy per-glyph line breaking that never returns more than maxLines lines.
     * Overflowing text past the last line is dropped. When width or maxLines is not positive, the
     * result is empty; otherwise it holds at least one line, which may be empty.
     */
    private static List<List<Glyph>> wrap(Component component,
                                          int width,
                                          int maxLines,
                                          Player player,
                                          boolean trimLeadingWhitespace) {
        List<Glyph> glyphs = new ArrayList<>();
        flatten(localizeVanillaNames(component, player), Style.empty(), glyphs);

        if (trimLeadingWhitespace) {
            // Leading blank text glyphs are dropped so that, for example, the space added after a
            // prepended sprite cannot open a line by itself.
            while (!glyphs.isEmpty() && glyphs.get(0).component() instanceof TextComponent text
                    && text.content().isBlank()) {
                glyphs.remove(0);
            }
        }

        List<List<Glyph>> lines = new ArrayList<>();
        List<Glyph> line = new ArrayList<>();

        if (maxLines <= 0 || width <= 0) {
            return lines;
        }

        double lineWidth = 0;

        for (int i = 0; i < glyphs.size(); i++) {
            Glyph glyph = glyphs.get(i);
            // end marks one past the unit to place. It is i + 1 for most glyphs, or the end of a
            // run of English word characters measured together.
            int end = i + 1;
            double atomicWidth = glyph.width();

            // English words are kept together so they are not broken across lines.
            if (isEnglishWordGlyph(glyph)) {
                while (end < glyphs.size() && isEnglishWordGlyph(glyphs.get(end))) {
                    atomicWidth += glyphs.get(end).width();
                    end++;
                }
            }

            // A line breaks on a newline glyph, or when the unit would overflow a non-empty line.
            // A unit wider than the whole width is therefore still placed on an empty line instead
            // of looping.
            if (glyph.newline() || (!line.isEmpty() && lineWidth + atomicWidth > width)) {
                while (!line.isEmpty() && line.get(line.size() - 1).component() instanceof TextComponent text
                        && text.content().isBlank()) {
                    line.remove(line.size() - 1);
                }

                lines.add(line);

                if (lines.size() == maxLines) {
                    return lines;
                }

                line = new ArrayList<>();
                lineWidth = 0;

                // A newline, or a blank that caused the break, is consumed here so the next line
                // does not begin with it.
                if (glyph.newline() || (glyph.component() instanceof TextComponent text && text.content().isBlank())) {
                    continue;
                }
            }

            for (int wordIndex = i; wordIndex < end; wordIndex++) {
                Glyph word = glyphs.get(wordIndex);

                // A single glyph wider than the line is recorded as exactly the line width, so the
                // row padding computed from widths never becomes negative.
                if (word.width() > width) {
                    word = new Glyph(word.component(), width, false);
                }

                line.add(word);
                lineWidth += word.width();
            }

            // The loop index jumps past the whole word that was just placed.
            i = end - 1;
        }

        // The last partial line is kept. An empty line is added only when nothing else was
        // produced.
        if (!line.isEmpty() || lines.isEmpty()) {
            lines.add(line);
        }

        return lines;
    }

    private static boolean isEnglishWordGlyph(Glyph glyph) {
        return glyph.component() instanceof TextComponent text
                && text.content().length() == 1
                && TextUtil.isEnglishWordCharacter(text.content().charAt(0));
    }

    private static void flatten(Component component,
                                Style style,
                                List<Glyph> glyphs) {
        Style current = component.style()
                .merge(style, Style.Merge.Strategy.IF_ABSENT_ON_TARGET)
                .font(TEXT_FONT)
                .clickEvent(null)
                .hoverEvent(null)
                .decoration(TextDecoration.OBFUSCATED, false);

        if (component instanceof TextComponent text) {
            int[] codePoints = text.content().codePoints().toArray();

            for (int codePoint : codePoints) {
                if (codePoint == '\r') {
                    continue;
                }

                String character = Character.toString(codePoint);
                // Bold adds one pixel for code points up to 255 and half a pixel above that, so
                // widths can be fractional.
                double boldExtra = codePoint > 255 ? 0.5 : 1;
                double width = TextUtil.getGlyphWidth(codePoint)
                        + (current.decoration(TextDecoration.BOLD) == TextDecoration.State.TRUE ? boldExtra : 0);

                glyphs.add(new Glyph(Component.text(character).style(current), width, codePoint == '\n'));
            }
        } else if (component instanceof ObjectComponent objectComponent) {
            // Object components count as 8 pixels wide, or 9 when bold, and their children are
            // handled by the recursion below rather than kept attached.
            int width = 8 + (current.decoration(TextDecoration.BOLD) == TextDecoration.State.TRUE ? 1 : 0);
            glyphs.add(new Glyph(objectComponent.children(List.of()).style(current), width, false));
        } else {
            // Other component types stay whole and are measured by their plain-text serialization,
            // clamped to 9..120 pixels; an empty result therefore still takes 9 pixels.
            Component atomic = component.children(List.of()).style(current);
            String plain = PlainTextComponentSerializer.plainText().serialize(atomic);
            int width = plain.codePoints().map(TextUtil::getGlyphWidth).sum();

            glyphs.add(new Glyph(atomic, Math.min(120, Math.max(9, width)), false));
        }

        for (Component child : component.children()) {
            flatten(child, current, glyphs);
        }
    }

    /**
     * Uses the same test as localizeVanillaNames, that is, a translatable component with no
     * arguments and an item or block key, searched anywhere in the tree.
     */
    private static boolean hasVanillaTranslation(Component component) {
        return component instanceof TranslatableComponent translatable
                && translatable.arguments().isEmpty()
                && (translatable.key().startsWith("item.minecraft.") || translatable.key().startsWith("block.minecraft."))
                || component.children().stream().anyMatch(PaperOreRenderer::hasVanillaTranslation);
    }

    /**
     * Rebuilds the tree bottom-up. A matching translatable becomes plain text with its own style
     * and localized children. If the manager or player is null, or the name is not known, the
     * structure stays unchanged.
     */
    private static Component localizeVanillaNames(Component component,
                                                  Player player) {
        List<Component> children = component.children().stream()
                .map(child -> localizeVanillaNames(child, player))
                .toList();
        MinecraftResourceManager resources = MinecraftResourceManager.minecraftResourceManager;

        if (resources != null && player != null && component instanceof TranslatableComponent translatable
                && translatable.arguments().isEmpty()
                && (translatable.key().startsWith("item.minecraft.") || translatable.key().startsWith("block.minecraft."))) {
            String localized = resources.getLocalizedName(translatable.key(), player.getLocale());

            if (localized != null) {
                return Component.text(localized).style(component.style()).children(children);
            }
        }

        return component.children(children);
    }

    private static void refreshAfterLanguageLoad(Player player,
                                                 DialogGUI gui,
                                                 DialogView dialogView,
                                                 long generation,
                                                 List<ObjectDialogWidget> widgets) {
        MinecraftResourceManager resources = MinecraftResourceManager.minecraftResourceManager;

        // Only widget names are checked, so vanilla keys that appear only in lore do not trigger a
        // refresh.
        if (resources == null || widgets.stream()
                .noneMatch(widget -> hasVanillaTranslation(PaperTextUtil.modernParse(widget.getName(), player)))) {
            return;
        }

        String locale = player.getLocale();
        CompletableFuture<?> language = resources.requestLanguage(locale);

        // A future that has already completed means this render could already localize the names,
        // so no refresh is scheduled.
        if (language.isDone()) {
            return;
        }

        // Re-render once the language file is loaded, if the same dialog is still open.
        language.whenComplete((ignored, error) -> {
            if (error != null) {
                return;
            }

            // The refresh runs on the player's sync scheduler. It happens only if the player is
            // online, the GUI generation and view are unchanged, the locale is still the one
            // requested, and this GUI is still the one open for the player.
            SchedulerUtil.runSync(player, () -> {
                if (player.isOnline()
                        && gui.getGeneration() == generation
                        && gui.getDialog() == dialogView
                        && locale.equalsIgnoreCase(player.getLocale())
                        && MenuStatusManager.menuStatusManager.getOpeningGUI(player) == gui) {
                    gui.updateGUI();
                }
            });
        });
    }

    /**
     * Concatenates the glyph components in order, and each one keeps its own resolved style.
     */
    private static Component label(List<Glyph> glyphs) {
        Component component = Component.empty();

        for (Glyph glyph : glyphs) {
            component = component.append(glyph.component());
        }

        return component;
    }

    /**
     * Negative widths are passed in this class to move the cursor left, for example to return to a
     * widget's start.
     */
    private static Component spacing(double width) {
        return Component.text(DialogFontUtil.getSpace(width)).font(SPACING_FONT);
    }

    /**
     * One placed unit: the component to draw, its measured pixel advance (fractional when bold),
     * and whether it is a line break.
     */
    private record Glyph(Component component,
                         double width,
                         boolean newline) {
    }
}

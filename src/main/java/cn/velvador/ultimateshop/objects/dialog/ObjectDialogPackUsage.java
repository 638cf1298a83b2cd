/*
 * Gathers, keyed by resource id, every background texture and icon font that dialog templates
 * need, together with the vertical offsets each is drawn at. Repeated calls with the same id merge
 * their offsets into one sorted set, so the order in which templates are added does not matter.
 * Once callers have added backgrounds and icons, either directly or from the sprites in display
 * sections, the pack is built from the maps. hasIcon lets a renderer check that a font was
 * registered for a given offset.
 */
package cn.velvador.ultimateshop.objects.dialog;

import cn.velvador.ultimateshop.managers.MinecraftResourceManager;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;

/**
 * What the Ore pack must hold: each background texture and each icon font with the vertical
 * offsets they are drawn at.
 */
public class ObjectDialogPackUsage {

    public record Background(ObjectDialogTemplate template, boolean card, boolean enabled, boolean selected,
                             Set<Integer> offsets) {}

    public record Icon(String texture, int size, int loreRow, Set<Integer> offsets) {}

    private final Map<String, Background> backgrounds = new TreeMap<>();
    private final Map<String, Icon> icons = new TreeMap<>();

    /**
     * The background of a card or button, enabled (also selected) or disabled, as the renderer
     * names it.
     */
    public void addBackground(ObjectDialogTemplate template, boolean card, boolean enabled, Set<Integer> offsets) {
        // An enabled template registers two textures: "<id>_product_enabled_background" and
        // "<id>_product_enabled_selected_background" for a card. A disabled template registers
        // only "<id>_product_disabled_background".
        for (boolean selected : enabled ? new boolean[]{false, true} : new boolean[]{false}) {
            String texture = template.getResourceId() + (card ? "_product" : "_button") + (enabled ? "_enabled" : "_disabled")
                    + (selected ? "_selected" : "") + "_background";
            // The first call for a texture creates its record, and later calls only add offsets.
            // The TreeSet drops duplicate offsets.
            backgrounds.computeIfAbsent(texture, ignored -> new Background(template, card, enabled, selected, new TreeSet<>()))
                    .offsets().addAll(offsets);
        }
    }

    public void addIcon(ObjectDialogTemplate template, String texture, Set<Integer> offsets) {
        // Non-card templates have an icon size of 0, and getIconTexture gives null for text that
        // is not a sprite tag, so both cases are skipped.
        if (texture == null || template.getIconSize() == 0) {
            return;
        }
        // The font id holds the size, background and lore row, so the same texture used by
        // differently shaped templates gets a separate font for each.
        icons.computeIfAbsent(DialogFontUtil.getIconFontId(texture, template.getIconSize(), template.getBackground(),
                        template.getLoreRow()), ignored -> new Icon(texture, template.getIconSize(), template.getLoreRow(), new TreeSet<>()))
                .offsets().addAll(offsets);
    }

    /**
     * The icons of the sprites a display section names.
     */
    public void collectDisplayIcons(ObjectDialogTemplate template, ConfigurationSection display, Set<Integer> offsets) {
        for (String sprite : MinecraftResourceManager.minecraftResourceManager.getConfiguredSprites(display)) {
            addIcon(template, DialogFontUtil.getIconTexture(sprite), offsets);
        }
    }

    public boolean hasIcon(String fontId, int position) {
        Icon icon = icons.get(fontId);
        // Returns false both for a font that was never registered and for an offset it was not
        // registered at.
        return icon != null && icon.offsets().contains(position);
    }

    public Set<String> getTextures() {
        // Each texture is listed once and in sorted order, even when several fonts use it.
        return icons.values().stream().map(Icon::texture).collect(Collectors.toCollection(TreeSet::new));
    }

    public Map<String, Background> getBackgrounds() {
        return backgrounds;
    }

    public Map<String, Icon> getIcons() {
        return icons;
    }
}

/*
 * Maps the cushion color component to a plain dye color name under cushion-color. apply parses the
 * name without regard to case, and write stores the enum name, so a written value reads back as
 * the same color.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Locale;

import org.bukkit.DyeColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#CUSHION_COLOR} as a dye color name (for example {@code "RED"}).
 */
public class CushionColorCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "cushion-color";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        // A missing key leaves the item untouched.
        String colorName = component.getString("cushion-color");
        if (colorName == null) {
            return;
        }
        try {
            // valueOf throws for an unknown name, such as a misspelled color, and the catch below
            // then leaves the component unset.
            item.setData(DataComponentTypes.CUSHION_COLOR,
                    DyeColor.valueOf(colorName.toUpperCase(Locale.ENGLISH)));
        } catch (IllegalArgumentException ignored) {
            // Ignore an invalid dye color.
        }
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // Colors that come only from the item type's defaults are not written.
        if (!item.isDataOverridden(DataComponentTypes.CUSHION_COLOR)) {
            return;
        }
        DyeColor color = item.getData(DataComponentTypes.CUSHION_COLOR);
        if (color != null) {
            target.set("cushion-color", color.name());
        }
    }
}

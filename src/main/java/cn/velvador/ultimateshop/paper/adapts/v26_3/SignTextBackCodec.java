/*
 * Converts the back side sign text component to and from a block with lines, color and glowing
 * keys. apply starts from an empty sign text builder and sets only the keys that are present, so
 * absent ones keep the builder's defaults. write always emits all three keys from the stored
 * value. Each line has placeholders filled in for the player and args before it is parsed into a
 * component, and on write it is turned back into a string.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;
import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;
import cn.velvador.ultimateshop.utils.CommonUtil;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.SignText;

import java.util.Locale;

import org.bukkit.DyeColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#SIGN_TEXT_BACK}, the back side text of a sign item, sharing the
 * {@code lines}/{@code color}/{@code glowing} layout of {@link SignTextFrontCodec}.
 */
public class SignTextBackCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "sign-text-back";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        ConfigurationSection section = component.getConfigurationSection("sign-text-back");
        if (section == null) {
            return;
        }
        SignText.Builder builder = SignText.signText();
        // contains is checked because getStringList returns an empty list for a missing key, which
        // would set empty lines instead of keeping the default.
        if (section.contains("lines")) {
            // modifyString runs first, so the parser sees text with the player and args already
            // filled in.
            builder.lines(section.getStringList("lines").stream()
                    .map(s -> PaperTextUtil.modernParse(CommonUtil.modifyString(player, s, args), player))
                    .toList());
        }
        String color = section.getString("color");
        if (color != null) {
            try {
                // valueOf throws for an unknown name, and the catch below skips it, keeping the
                // default color.
                builder.color(DyeColor.valueOf(color.toUpperCase(Locale.ENGLISH)));
            } catch (IllegalArgumentException ignored) {
                // Ignore an invalid dye color.
            }
        }
        // Without this check, getBoolean would read a missing key as false and override the
        // default.
        if (section.contains("glowing")) {
            builder.hasGlowingText(section.getBoolean("glowing"));
        }
        // A block with none of the three keys still sets the component, built from the defaults.
        item.setData(DataComponentTypes.SIGN_TEXT_BACK, builder.build());
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        if (!item.isDataOverridden(DataComponentTypes.SIGN_TEXT_BACK)) {
            // Text that comes only from the item type's defaults is not written.
            return;
        }
        SignText signText = item.getData(DataComponentTypes.SIGN_TEXT_BACK);
        if (signText == null) {
            return;
        }
        ConfigurationSection section = target.createSection("sign-text-back");
        // Each component line is turned back into a string with changeToString.
        section.set("lines", signText.lines().stream().map(PaperTextUtil::changeToString).toList());
        // The color is written as its enum name, such as BLACK, the upper-case form apply accepts.
        section.set("color", signText.color().name());
        section.set("glowing", signText.hasGlowingText());
    }
}

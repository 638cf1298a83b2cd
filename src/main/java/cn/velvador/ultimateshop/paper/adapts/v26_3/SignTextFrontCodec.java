/*
 * Converts the front side sign text component to and from a sign-text-front block holding lines,
 * color and glowing. apply fills a new sign text builder only from keys that exist, so anything
 * absent keeps the builder default. write copies all three keys out of the stored value each time.
 * Lines are filled in for the player and args, parsed into components on the way in, and converted
 * back to strings on the way out.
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
 * Applies {@link DataComponentTypes#SIGN_TEXT_FRONT}, the front side text of a sign item. Each line has its
 * placeholders replaced and is then parsed into a component.
 */
public class SignTextFrontCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "sign-text-front";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        ConfigurationSection section = component.getConfigurationSection("sign-text-front");
        if (section == null) {
            return;
        }
        SignText.Builder builder = SignText.signText();
        // Without this check, a missing lines key would read as an empty list and clear the
        // default lines.
        if (section.contains("lines")) {
            // Placeholders are replaced for the player and args before parsing, so the parser gets
            // the final text of each line.
            builder.lines(section.getStringList("lines").stream()
                    .map(s -> PaperTextUtil.modernParse(CommonUtil.modifyString(player, s, args), player))
                    .toList());
        }
        String color = section.getString("color");
        if (color != null) {
            try {
                // An unrecognized color name throws here and is dropped by the catch, so the
                // builder keeps its default color.
                builder.color(DyeColor.valueOf(color.toUpperCase(Locale.ENGLISH)));
            } catch (IllegalArgumentException ignored) {
                // Ignore an invalid dye color.
            }
        }
        // getBoolean reads a missing key as false, so the key is only passed on when it is
        // present.
        if (section.contains("glowing")) {
            builder.hasGlowingText(section.getBoolean("glowing"));
        }
        // The component is set even when the block is empty, using builder defaults.
        item.setData(DataComponentTypes.SIGN_TEXT_FRONT, builder.build());
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // Only sign text set on this stack is written, not text inherited from the item type.
        if (!item.isDataOverridden(DataComponentTypes.SIGN_TEXT_FRONT)) {
            return;
        }
        SignText signText = item.getData(DataComponentTypes.SIGN_TEXT_FRONT);
        if (signText == null) {
            return;
        }
        ConfigurationSection section = target.createSection("sign-text-front");
        // changeToString turns each line component back into a string.
        section.set("lines", signText.lines().stream().map(PaperTextUtil::changeToString).toList());
        // The color is stored as its upper-case enum name, the form apply upper-cases into before
        // lookup.
        section.set("color", signText.color().name());
        section.set("glowing", signText.hasGlowingText());
    }
}

/*
 * Reads and writes the interact animation component as an interact-animation block holding type
 * and duration. apply fills a new swing animation builder from whichever keys are present, then
 * sets the result on the item. write copies type and duration from the stored value into a new
 * section, so both keys are always written.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;

import com.google.common.base.Enums;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.SwingAnimation;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#INTERACT_ANIMATION} as a swing animation block, carrying the animation
 * type and duration.
 */
public class InteractAnimationCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "interact-animation";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        // Without a section under interact-animation, nothing is changed.
        ConfigurationSection section = component.getConfigurationSection("interact-animation");
        if (section == null) {
            return;
        }
        SwingAnimation.Builder builder = SwingAnimation.swingAnimation();
        String typeRaw = section.getString("type");
        if (typeRaw != null) {
            // The lookup upper-cases the name with the English locale, so it ignores case, and it
            // falls back to NONE for a name that matches no constant.
            builder.type(Enums.getIfPresent(SwingAnimation.Animation.class,
                    typeRaw.toUpperCase(Locale.ENGLISH)).or(SwingAnimation.Animation.NONE));
        }
        // -1 marks a missing key. Only a positive duration reaches the builder, so 0 or a negative
        // number keeps its default.
        int duration = section.getInt("duration", -1);
        if (duration > 0) {
            builder.duration(duration);
        }
        // A block with neither key still sets the component, using the builder defaults.
        item.setData(DataComponentTypes.INTERACT_ANIMATION, builder.build());
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // The value is skipped unless it is set on this stack rather than inherited from the item
        // type.
        if (!item.isDataOverridden(DataComponentTypes.INTERACT_ANIMATION)) {
            return;
        }
        SwingAnimation animation = item.getData(DataComponentTypes.INTERACT_ANIMATION);
        if (animation == null) {
            return;
        }
        // Any earlier content under interact-animation in target is replaced.
        ConfigurationSection section = target.createSection("interact-animation");
        section.set("type", animation.type().name());
        section.set("duration", animation.duration());
    }
}

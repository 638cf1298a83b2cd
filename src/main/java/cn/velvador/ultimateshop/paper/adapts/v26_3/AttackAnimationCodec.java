/*
 * Reads and writes the attack animation component as an attack-animation block with type and
 * duration keys. apply starts from a fresh swing animation builder, fills in only keys that are
 * present and usable, and stores the result. write emits both keys from the stored value, so a
 * written block always carries a type and a duration.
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
 * Applies {@link DataComponentTypes#ATTACK_ANIMATION} as a swing animation block, carrying the animation
 * type and duration.
 */
public class AttackAnimationCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "attack-animation";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        // A scalar value or a missing key gives no section, and the item is left as is.
        ConfigurationSection section = component.getConfigurationSection("attack-animation");
        if (section == null) {
            return;
        }
        SwingAnimation.Builder builder = SwingAnimation.swingAnimation();
        String typeRaw = section.getString("type");
        if (typeRaw != null) {
            // The name is upper-cased with the English locale before lookup, so case does not
            // matter; an unknown name becomes NONE instead of throwing.
            builder.type(Enums.getIfPresent(SwingAnimation.Animation.class,
                    typeRaw.toUpperCase(Locale.ENGLISH)).or(SwingAnimation.Animation.NONE));
        }
        // A missing duration reads as -1, and any value of 0 or below is skipped, so the builder
        // keeps its default duration.
        int duration = section.getInt("duration", -1);
        if (duration > 0) {
            builder.duration(duration);
        }
        // Even an empty block gets here, so the component is set with the builder's defaults.
        item.setData(DataComponentTypes.ATTACK_ANIMATION, builder.build());
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // A value that comes only from the item type's defaults is not written.
        if (!item.isDataOverridden(DataComponentTypes.ATTACK_ANIMATION)) {
            return;
        }
        SwingAnimation animation = item.getData(DataComponentTypes.ATTACK_ANIMATION);
        if (animation == null) {
            return;
        }
        // createSection replaces whatever was already under attack-animation in target.
        ConfigurationSection section = target.createSection("attack-animation");
        section.set("type", animation.type().name());
        section.set("duration", animation.duration());
    }
}

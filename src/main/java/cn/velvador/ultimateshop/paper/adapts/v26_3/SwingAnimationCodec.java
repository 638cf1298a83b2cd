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
 * Legacy {@code swing-animation} block. It applies the same animation to both the
 * {@code attack-animation} and {@code interact-animation} components.
 *
 * <p>Per-component configs win: this codec leaves any component that the config sets explicitly untouched.
 */
public class SwingAnimationCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "swing-animation";
    }

    /**
     * Builds one animation with the same fallback rules as the per-component codecs: unknown type
     * becomes NONE, duration below 1 keeps the default.
     */
    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        ConfigurationSection section = component.getConfigurationSection("swing-animation");
        if (section == null) {
            return;
        }
        SwingAnimation.Builder builder = SwingAnimation.swingAnimation();
        String typeRaw = section.getString("type");
        if (typeRaw != null) {
            builder.type(Enums.getIfPresent(SwingAnimation.Animation.class,
                    typeRaw.toUpperCase(Locale.ENGLISH)).or(SwingAnimation.Animation.NONE));
        }
        int duration = section.getInt("duration", -1);
        if (duration > 0) {
            builder.duration(duration);
        }
        SwingAnimation animation = builder.build();
        // isConfigurationSection matches the check the per-component codecs use, so whichever
        // codec runs first, an explicit section always decides the result.
        if (!component.isConfigurationSection("attack-animation")) {
            item.setData(DataComponentTypes.ATTACK_ANIMATION, animation);
        }
        if (!component.isConfigurationSection("interact-animation")) {
            item.setData(DataComponentTypes.INTERACT_ANIMATION, animation);
        }
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // The two replacement codecs write their own config keys.
    }
}

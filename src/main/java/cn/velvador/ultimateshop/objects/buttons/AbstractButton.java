package cn.velvador.ultimateshop.objects.buttons;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A button of a menu, read from its config section.
 */
public abstract class AbstractButton {

    protected final ConfigurationSection buttonConfig;

    protected AbstractButton(ConfigurationSection buttonConfig) {
        this.buttonConfig = buttonConfig;
    }

    public ConfigurationSection getButtonConfig() {
        return buttonConfig;
    }
}

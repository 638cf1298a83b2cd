package cn.velvador.ultimateshop.objects.buttons;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A product of a shop, read from its config section.
 */
public class ObjectItem extends AbstractButton {

    public ObjectItem(ConfigurationSection config) {
        super(config);
    }
}

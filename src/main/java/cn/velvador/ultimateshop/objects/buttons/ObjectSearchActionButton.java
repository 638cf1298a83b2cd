package cn.velvador.ultimateshop.objects.buttons;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A search menu button whose "type" is input-name, search-name or clear-search.
 */
public class ObjectSearchActionButton extends AbstractButton {

    public ObjectSearchActionButton(ConfigurationSection buttonConfig) {
        super(buttonConfig);
    }

    public String getActionType() {
        return buttonConfig.getString("type", "");
    }
}

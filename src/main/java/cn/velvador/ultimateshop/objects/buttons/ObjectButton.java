package cn.velvador.ultimateshop.objects.buttons;

import cn.velvador.ultimateshop.gui.AbstractGUI;
import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * A common menu button: a click opens the menu or shop named by "open", or closes the menu when
 * "close" is true.
 */
public class ObjectButton extends AbstractButton {

    public ObjectButton(ConfigurationSection buttonConfig) {
        super(buttonConfig);
    }

    @Override
    public void clickEvent(ClickType type, Player player) {
        String open = buttonConfig.getString("open");
        if (open != null && !MenuStatusManager.menuStatusManager.openMenu(player, open)) {
            LanguageManager.languageManager.sendStringText(player, "menu-unknown", "menu", open);
        }
        AbstractGUI gui = MenuStatusManager.menuStatusManager.getOpeningGUI(player);
        if (buttonConfig.getBoolean("close") && gui != null) {
            gui.closeGUI();
        }
    }
}

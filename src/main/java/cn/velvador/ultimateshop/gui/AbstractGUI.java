package cn.velvador.ultimateshop.gui;

import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;

import org.bukkit.entity.Player;

/**
 * A menu shown to one player by one renderer.
 */
public abstract class AbstractGUI {

    protected final Player player;

    protected AbstractGUI(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public abstract ObjectMenu getMenu();

    /**
     * Builds the menu's content for the player.
     */
    public abstract void constructGUI();

    /**
     * Rebuilds the content of a menu that is shown.
     */
    public abstract void updateGUI();

    /**
     * Shows the menu; reopen is true when the plugin shows it again, such as after a prompt.
     */
    public abstract void openGUI(boolean reopen);

    public abstract void closeGUI();

    /**
     * Marks the player's status finished when this GUI owns it, which starts the reopen cooldown.
     */
    public void finishGUI() {
        GUIStatus status = MenuStatusManager.menuStatusManager.getGUIStatus(player);
        if (status != null && status.getGUI() == this) {
            status.finish();
        }
    }
}

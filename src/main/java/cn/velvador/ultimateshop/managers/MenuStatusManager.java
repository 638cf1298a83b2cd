package cn.velvador.ultimateshop.managers;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.api.ArcMenuRenderer;
import cn.velvador.ultimateshop.gui.AbstractGUI;
import cn.velvador.ultimateshop.gui.DialogGUI;
import cn.velvador.ultimateshop.gui.GUIStatus;
import cn.velvador.ultimateshop.gui.Prompt;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.utils.CommonUtil;
import cn.velvador.ultimateshop.utils.SchedulerUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Which GUI each player has open, the reopen cooldown, chat prompts, and the one path that opens a
 * menu with the renderer that can draw it.
 */
public class MenuStatusManager extends AbstractManager implements Listener {

    public static MenuStatusManager menuStatusManager;

    /**
     * The ArcMenu renderer, set at start when ArcMenu is enabled.
     */
    public ArcMenuRenderer arcMenuRenderer;

    private final Map<UUID, GUIStatus> statuses = new ConcurrentHashMap<>();
    private final Map<UUID, Prompt> prompts = new ConcurrentHashMap<>();

    public MenuStatusManager() {
        menuStatusManager = this;
        Bukkit.getPluginManager().registerEvents(this, UltimateShop.instance);
    }

    public GUIStatus getGUIStatus(Player player) {
        return statuses.get(player.getUniqueId());
    }

    /**
     * A null status removes the player's status.
     */
    public void setGUIStatus(Player player, GUIStatus status) {
        if (status == null) {
            removeGUIStatus(player);
        } else {
            statuses.put(player.getUniqueId(), status);
        }
    }

    public void removeGUIStatus(Player player) {
        statuses.remove(player.getUniqueId());
    }

    public AbstractGUI getOpeningGUI(Player player) {
        GUIStatus status = getGUIStatus(player);
        return status == null ? null : status.getGUI();
    }

    /**
     * Refuses while the player answers a prompt, and, unless reopening, while the last GUI
     * finished less than menu.cooldown.reopen ticks ago; otherwise the GUI becomes the player's.
     */
    public boolean canOpenGUI(Player player, AbstractGUI gui, boolean reopen) {
        if (prompts.containsKey(player.getUniqueId())) {
            LanguageManager.languageManager.sendStringText(player, "prompt-running");
            return false;
        }
        GUIStatus status = getGUIStatus(player);
        if (!reopen && status != null && status.finishedWithin(ConfigManager.configManager.getLong("menu.cooldown.reopen", 3L))) {
            LanguageManager.languageManager.sendStringText(player, "reopen-cooldown");
            return false;
        }
        setGUIStatus(player, new GUIStatus(gui));
        return true;
    }

    public void startPrompt(Player player, Prompt prompt) {
        AbstractGUI gui = getOpeningGUI(player);
        if (!prompt.keepGUIOpen() && gui != null) {
            gui.closeGUI();
        }
        prompts.put(player.getUniqueId(), prompt);
        TextUtil.sendMessage(player, prompt.message());
    }

    /**
     * The next chat line of a player with a prompt answers it, on the main thread, and is not
     * shown in chat; config.yml's menu.prompt.cancel-word cancels it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        Prompt prompt = prompts.remove(player.getUniqueId());
        if (prompt == null) {
            return;
        }
        event.setCancelled(true);
        String input = event.getMessage();
        SchedulerUtil.runSync(player, () -> {
            if (input.trim().equalsIgnoreCase(ConfigManager.configManager.getString("menu.prompt.cancel-word", "cancel"))) {
                prompt.cancel().accept(player);
            } else {
                prompt.input().accept(player, input);
            }
        });
    }

    /**
     * Opens the menu, or the shop with its menu, of the id; false when neither exists.
     */
    public boolean openMenu(Player player, String id) {
        ObjectShop shop = ConfigManager.configManager.getShop(id);
        ObjectMenu menu = shop != null ? shop.getShopMenuObject() : ConfigManager.configManager.getMenu(id);
        if (menu == null) {
            return false;
        }
        openMenu(player, menu, shop, false);
        return true;
    }

    /**
     * Opens the menu with the first renderer that draws it, else tells the player that it cannot
     * be shown.
     */
    public boolean openMenu(Player player, ObjectMenu menu, ObjectShop shop, boolean reopen) {
        if (arcMenuRenderer != null && arcMenuRenderer.handles(menu, player)
                && arcMenuRenderer.open(player, menu, shop, reopen, false, false)) {
            return true;
        }
        // The Ore pack exists only on 1.21.9+ (DialogPackManager.regenerate).
        if (DialogPackManager.usesOre(menu) && CommonUtil.getMinorVersion(21, 9)) {
            new DialogGUI(player, menu, shop, null).openGUI(reopen);
            return true;
        }
        LanguageManager.languageManager.sendStringText(player, "menu-not-shown", "menu", menu.getName());
        return false;
    }

    /**
     * A Java player's select-amount: the product's buy-more menu, through the renderer that can
     * draw it; from a dialog menu always as the amount dialog.
     */
    public void openBuyMore(Player player, ObjectItem item) {
        ObjectMenu menu = item.getBuyMoreMenu();
        boolean inDialog = getOpeningGUI(player) instanceof DialogGUI;
        if (!inDialog && arcMenuRenderer != null && arcMenuRenderer.handles(menu, player) && arcMenuRenderer.openInfo(player, item)) {
            return;
        }
        if (menu != null && (inDialog || DialogPackManager.usesOre(menu))) {
            new DialogGUI(player, menu, item.getShopObject(), item).openGUI(true);
            return;
        }
        LanguageManager.languageManager.sendStringText(player, "menu-not-shown", "menu", menu == null ? "" : menu.getName());
    }
}

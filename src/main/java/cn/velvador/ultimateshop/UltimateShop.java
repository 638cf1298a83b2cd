/*
 * Starts and stops the shop plugin. On enable it stores the instance and writes the default
 * config. It then builds the managers in a fixed order and initialises them in that same order.
 * When the ArcMenu plugin is enabled it also hooks in the ArcMenu renderer. Last, it hands
 * /ultimateshop to a dispatcher holding the menu and dialog pack subcommands. On disable it closes
 * the ArcMenu provider first, then disables the managers in reverse order and clears the list.
 */
package cn.velvador.ultimateshop;

import cn.velvador.ultimateshop.commands.CommandDispatcher;
import cn.velvador.ultimateshop.commands.SubDialogPack;
import cn.velvador.ultimateshop.commands.SubMenu;
import cn.velvador.ultimateshop.gui.arc.ArcMenuProvider;
import cn.velvador.ultimateshop.managers.AbstractManager;
import cn.velvador.ultimateshop.managers.CacheManager;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.DialogPackManager;
import cn.velvador.ultimateshop.managers.ErrorManager;
import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.managers.MinecraftResourceManager;
import cn.velvador.ultimateshop.paper.adapts.ComponentCodecRegistry;
import cn.velvador.ultimateshop.paper.utils.PaperMethodUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class UltimateShop extends JavaPlugin {

    /**
     * Set at the start of onEnable and null until then.
     */
    public static UltimateShop instance;

    /**
     * This build holds no premium licence, so premium-only subcommands are refused.
     */
    public static final boolean freeVersion = true;

    public static final PaperMethodUtil methodUtil = new PaperMethodUtil();

    /**
     * The order of this list matters: onEnable initialises managers in insertion order and
     * onDisable shuts them down from last to first.
     */
    private final List<AbstractManager> managers = new ArrayList<>();

    private ArcMenuProvider arcMenuProvider;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        managers.add(new ErrorManager());
        managers.add(new ConfigManager());
        managers.add(new LanguageManager());
        managers.add(new MinecraftResourceManager());
        managers.add(new CacheManager());
        managers.add(new MenuStatusManager());
        managers.add(new DialogPackManager());
        new ComponentCodecRegistry();
        // Runs only after every manager has been constructed, in list order from ErrorManager to
        // DialogPackManager.
        managers.forEach(AbstractManager::onInit);
        // Without ArcMenu, arcMenuProvider stays null; onDisable checks for that before closing
        // it.
        if (Bukkit.getPluginManager().isPluginEnabled("ArcMenu")) {
            arcMenuProvider = ArcMenuProvider.create();
            MenuStatusManager.menuStatusManager.arcMenuRenderer = arcMenuProvider;
        }
        CommandDispatcher dispatcher = new CommandDispatcher();
        dispatcher.register(new SubMenu());
        dispatcher.register(new SubDialogPack());
        getCommand("ultimateshop").setExecutor(dispatcher);
        TextUtil.sendMessage(null, TextUtil.pluginPrefix() + " §aEnabled UltimateShop.");
    }

    @Override
    public void onDisable() {
        if (arcMenuProvider != null) {
            arcMenuProvider.close();
            arcMenuProvider = null;
        }
        // Reverse order: DialogPackManager is disabled first and ErrorManager last, the opposite
        // of how they were initialised.
        for (int i = managers.size() - 1; i >= 0; i--) {
            managers.get(i).onPluginDisable();
        }
        managers.clear();
    }

}

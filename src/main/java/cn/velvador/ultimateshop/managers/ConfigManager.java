/*
 * Loads config.yml and every .yml file in the shops and menus folders into maps keyed by file
 * name. It also answers lookups that fall back from a button's or menu's own section to config.yml
 * and then to a given default. The constructor sets the static instance and runs the first load.
 * Each reload clears both maps before refilling them, so no shop or menu object from an earlier
 * load is kept. A folder that does not exist yet is first filled with the bundled examples.
 */
package cn.velvador.ultimateshop.managers;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.ObjectFavouriteMenu;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.objects.menus.ObjectSearchMenu;
import cn.velvador.ultimateshop.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Reads config.yml, with the bundled config.yml as defaults, and the shops and menus of the
 * shops/ and menus/ folders, which start with the bundled examples.
 */
public class ConfigManager extends AbstractManager {

    public static ConfigManager configManager;

    /**
     * These files are copied only when their folder is missing, so an existing folder never gets
     * new examples.
     */
    private static final Map<String, List<String>> EXAMPLES = Map.of(
            "shops", List.of("example.yml", "market.yml"),
            "menus", List.of("main.yml", "example_shop.yml", "search.yml", "favourite.yml", "buy_more.yml", "market_shop.yml"));

    private ConfigurationSection config;
    /**
     * Linked maps keep insertion order, which is the sorted file order, so getShops and getMenus
     * list entries in that order.
     */
    private final Map<String, ObjectMenu> menus = new LinkedHashMap<>();
    private final Map<String, ObjectShop> shops = new LinkedHashMap<>();

    public ConfigManager() {
        configManager = this;
        onPluginReload();
    }

    @Override
    public void onPluginReload() {
        UltimateShop.instance.reloadConfig();
        config = UltimateShop.instance.getConfig();
        menus.clear();
        shops.clear();
        for (String folder : List.of("menus", "shops")) {
            File directory = new File(UltimateShop.instance.getDataFolder(), folder);
            if (!directory.exists()) {
                EXAMPLES.get(folder).forEach(file -> UltimateShop.instance.saveResource(folder + "/" + file, false));
            }
            File[] files = directory.listFiles((parent, file) -> file.endsWith(".yml"));
            // listFiles gives null when the folder cannot be listed, and this turns that case into
            // an empty loop instead of an exception.
            files = files == null ? new File[0] : files;
            Arrays.sort(files);
            for (File file : files) {
                // Drops the four characters of ".yml", so "market.yml" gives the id "market".
                String id = file.getName().substring(0, file.getName().length() - 4);
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                if (folder.equals("shops")) {
                    shops.put(id, new ObjectShop(id, yaml));
                } else {
                    // The type key picks the menu class, and a missing or unknown type gives a
                    // plain ObjectMenu.
                    menus.put(id, switch (yaml.getString("type", "")) {
                        case "search" -> new ObjectSearchMenu(id, yaml);
                        case "favourite" -> new ObjectFavouriteMenu(id, yaml);
                        default -> new ObjectMenu(id, yaml);
                    });
                }
            }
        }
    }

    public ObjectMenu getMenu(String id) {
        return menus.get(id);
    }

    public ObjectShop getShop(String id) {
        return shops.get(id);
    }

    /**
     * The result is a new list, so callers can change it without touching the loaded map.
     */
    public List<ObjectShop> getShops() {
        return new ArrayList<>(shops.values());
    }

    public List<ObjectMenu> getMenus() {
        return new ArrayList<>(menus.values());
    }

    /**
     * An absent path with no bundled default reads as false.
     */
    public boolean getBoolean(String path) {
        return config.getBoolean(path);
    }

    public int getInt(String path, int defaultValue) {
        return config.getInt(path, defaultValue);
    }

    public long getLong(String path, long defaultValue) {
        return config.getLong(path, defaultValue);
    }

    public double getDouble(String path, double defaultValue) {
        return config.getDouble(path, defaultValue);
    }

    /**
     * Placeholders come in pairs: {key} is replaced with the value that follows it.
     */
    public String getString(String path, String defaultValue, String... placeholders) {
        return CommonUtil.modifyString(null, config.getString(path, defaultValue), placeholders);
    }

    public ConfigurationSection getSection(String path) {
        return config.getConfigurationSection(path);
    }

    /**
     * The config text with its {lang:key} parts in the player's language.
     */
    public String getStringWithLang(Player player, String path) {
        return CommonUtil.parseLang(player, config.getString(path, ""));
    }

    /**
     * The menu's own dialog.layout, else config.yml's menu.dialog.layout.
     */
    public String getDialogLayout(ConfigurationSection menuConfig) {
        return menuConfig.getString("dialog.layout", config.getString("menu.dialog.layout"));
    }

    /**
     * The menu's content text for a renderer: its "<renderer>.content", else its "content", else
     * config.yml's menu.<renderer>.content.
     */
    public String getMenuContent(ConfigurationSection menuConfig, String renderer) {
        // For renderer "dialog", this tries "dialog.content", then "content", then config.yml's
        // "menu.dialog.content", then "".
        return menuConfig.getString(renderer + ".content",
                menuConfig.getString("content", config.getString("menu." + renderer + ".content", "")));
    }

    /**
     * The menu's "<renderer>.<path>" text, else config.yml's menu.<renderer>.<path>, else the
     * fallback; with placeholders and {lang:key} parts filled for the player.
     */
    public String getMenuRendererText(ConfigurationSection menuConfig, Player player, String renderer, String path,
                                      String fallback, String... placeholders) {
        String key = renderer + "." + path;
        // A null menu section skips straight to config.yml.
        String text = menuConfig == null ? null : menuConfig.getString(key);
        if (text == null) {
            text = config.getString("menu." + key, fallback);
        }
        // The {lang:key} parts are resolved before placeholders are filled, so text taken from the
        // language file can carry placeholders too.
        return CommonUtil.modifyString(player, CommonUtil.parseLang(player, text), placeholders);
    }

    /**
     * The button's ui.<path>, else the menu's ui.products.<path>, else config.yml's
     * menu.ui.products.<path>, else the fallback.
     */
    public Object getProductUISetting(ConfigurationSection menuConfig, ConfigurationSection buttonConfig,
                                      String path, Object fallback) {
        // The code checks with contains rather than for null, so a key set to false or 0 still
        // wins over the lower levels.
        if (buttonConfig != null && buttonConfig.contains("ui." + path)) {
            return buttonConfig.get("ui." + path);
        }
        if (menuConfig != null && menuConfig.contains("ui.products." + path)) {
            return menuConfig.get("ui.products." + path);
        }
        return config.get("menu.ui.products." + path, fallback);
    }

    /**
     * The product's click-event.<type>, else config.yml's menu.click-event.<type>, else "none".
     * The type is the click's name in lower case with dashes, such as "shift-left".
     */
    public String getClickAction(ClickType click, ObjectItem item) {
        // SHIFT_LEFT becomes "shift-left", and Locale.ROOT keeps the lowercasing the same whatever
        // the server's locale is.
        String type = click.name().toLowerCase(Locale.ROOT).replace('_', '-');
        String action = item.getButtonConfig().getString("click-event." + type);
        return action != null ? action : config.getString("menu.click-event." + type, "none");
    }
}

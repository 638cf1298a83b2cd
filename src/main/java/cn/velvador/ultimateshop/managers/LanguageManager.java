package cn.velvador.ultimateshop.managers;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.utils.CommonUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.io.File;
import java.io.InputStream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Messages from languages/<language>.yml in the data folder, the language named by config.yml's
 * "language", with the bundled English file as defaults.
 */
public class LanguageManager extends AbstractManager {

    public static LanguageManager languageManager;

    private YamlConfiguration language;

    public LanguageManager() {
        languageManager = this;
        load();
    }

    @Override
    public void onPluginReload() {
        load();
    }

    private void load() {
        String name = "languages/" + ConfigManager.configManager.getString("language", "en_US") + ".yml";
        if (UltimateShop.instance.getResource(name) != null) {
            UltimateShop.instance.saveResource(name, false);
        }
        language = YamlConfiguration.loadConfiguration(new File(UltimateShop.instance.getDataFolder(), name));
        InputStream defaults = UltimateShop.instance.getResource("languages/en_US.yml");
        if (defaults != null) {
            language.setDefaults(YamlConfiguration.loadConfiguration(defaults));
        }
    }

    public String getStringText(Player player, String key) {
        return getStringText(player, key, key);
    }

    /**
     * The message for the key (else the fallback), with its placeholders, {lang:key} parts and
     * PlaceholderAPI placeholders filled, as § text.
     */
    public String getStringText(Player player, String key, String fallback, String... placeholders) {
        String text = CommonUtil.modifyString(player, language.getString(key, fallback), placeholders);
        return TextUtil.parse(CommonUtil.parseLang(player, text));
    }

    /**
     * Sends the message with the plugin prefix to the player, or to the console for null. An empty
     * message is not sent.
     */
    public void sendStringText(Player player, String key, String... placeholders) {
        String text = getStringText(player, key, key, placeholders);
        if (!text.isEmpty()) {
            TextUtil.sendMessage(player, TextUtil.pluginPrefix() + " " + text);
        }
    }
}

package cn.velvador.ultimateshop.utils;

import cn.velvador.ultimateshop.managers.LanguageManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;

public final class CommonUtil {

    private static final Pattern LANG_PATTERN = Pattern.compile("\\{lang:([^{}]+)}");

    private CommonUtil() {
    }

    public static String getMinecraftVersion() {
        return Bukkit.getMinecraftVersion();
    }

    /**
     * True on 1.<minor>.<patch> and later, which includes every year-numbered version such as 26.1.
     */
    public static boolean getMinorVersion(int minor, int patch) {
        return isAtLeast(1, minor, patch);
    }

    /**
     * True on year-numbered versions from <year>.<drop>.<hotfix> on; never on 1.x versions.
     */
    public static boolean getYearVersion(int year, int drop, int hotfix) {
        return isAtLeast(year, drop, hotfix);
    }

    /**
     * The resource pack format of the server version (69 for 1.21.9 up to 94 for 26.3; the
     * newest known for later versions).
     */
    public static int getPackFormat() {
        return getYearVersion(26, 3, 0) ? 94 : getYearVersion(26, 2, 0) ? 88 : getYearVersion(26, 1, 0) ? 84
                : getMinorVersion(21, 11) ? 75 : 69;
    }

    private static boolean isAtLeast(int... target) {
        String[] parts = getMinecraftVersion().split("[.-]");
        for (int i = 0; i < target.length; i++) {
            int value = i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
            if (value != target[i]) {
                return value > target[i];
            }
        }
        return true;
    }

    /**
     * A key from "name" or "namespace:name" in any case; null when it is not a valid key.
     */
    public static NamespacedKey parseNamespacedKey(String text) {
        // Paper's fromString refuses an empty string and upper-case characters.
        return text.isEmpty() ? null : NamespacedKey.fromString(text.toLowerCase(Locale.ROOT));
    }

    /**
     * Fills {key} placeholders from key and value pairs, then PlaceholderAPI's for the player.
     */
    public static String modifyString(Player player, String text, String... placeholders) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace("{" + placeholders[i] + "}", String.valueOf(placeholders[i + 1]));
        }
        return TextUtil.withPAPI(text, player);
    }

    /**
     * Whether the player joined from Bedrock through Floodgate.
     */
    public static boolean isBedrockPlayer(Player player) {
        return Bukkit.getPluginManager().isPluginEnabled("floodgate")
                && FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
    }

    /**
     * Replaces each {lang:key} with that message of the language file.
     */
    public static String parseLang(Player player, String text) {
        if (text == null || LanguageManager.languageManager == null) {
            return text;
        }
        Matcher matcher = LANG_PATTERN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    LanguageManager.languageManager.getStringText(player, matcher.group(1))));
        }
        return matcher.appendTail(result).toString();
    }
}

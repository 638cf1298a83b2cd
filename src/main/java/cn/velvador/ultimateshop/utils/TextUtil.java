package cn.velvador.ultimateshop.utils;

import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.managers.MinecraftResourceManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TextUtil {

    private static final Pattern LEGACY_HEX = Pattern.compile("§x((?:§[0-9a-fA-F]){6})");
    private static final Pattern LEGACY_CODE = Pattern.compile("[§&]([0-9a-fk-orA-FK-OR])");
    private static final Pattern VANILLA_NAME = Pattern.compile("<lang:((?:item|block)\\.minecraft\\.[a-z0-9_.]+)>");
    private static final String[] CODE_TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow",
            "white"};
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private TextUtil() {
    }

    public static String pluginPrefix() {
        return LanguageManager.languageManager == null ? "§3[UltimateShop]"
                : LanguageManager.languageManager.getStringText(null, "prefix", "&3[UltimateShop]");
    }

    /**
     * Sends the text to the player, or to the console for null. Empty text is not sent.
     */
    public static void sendMessage(Player player, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (player == null) {
            Bukkit.getConsoleSender().sendMessage(text);
        } else {
            player.sendMessage(text);
        }
    }

    /**
     * & colour codes and MiniMessage tags to § text, such as "&aHi <bold>all" to "§aHi §lall".
     */
    public static String parse(String text) {
        if (text == null) {
            return "";
        }
        if (text.indexOf('<') < 0) {
            return LEGACY_CODE.matcher(text).replaceAll("§$1");
        }
        return LEGACY.serialize(MiniMessage.miniMessage().deserialize(toMiniMessage(text)));
    }

    /**
     * & and § colour codes as MiniMessage tags, which MiniMessage reads instead of § codes.
     */
    public static String toMiniMessage(String text) {
        String tagged = LEGACY_HEX.matcher(text).replaceAll(match -> "<reset><#" + match.group(1).replace("§", "") + ">");
        tagged = LEGACY_CODE.matcher(tagged).replaceAll(match -> {
            int code = Character.digit(Character.toLowerCase(match.group(1).charAt(0)), 16);
            return code >= 0 ? "<reset><" + CODE_TAGS[code] + ">" : switch (Character.toLowerCase(match.group(1).charAt(0))) {
                case 'k' -> "<obfuscated>";
                case 'l' -> "<bold>";
                case 'm' -> "<strikethrough>";
                case 'n' -> "<underlined>";
                case 'o' -> "<italic>";
                default -> "<reset>";
            };
        });
        return tagged;
    }

    public static String withPAPI(String text, Player player) {
        if (text == null || player == null || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return text;
        }
        return PlaceholderAPI.setPlaceholders(player, text);
    }

    /**
     * Text as search compares it: without colours or tags, lower case, single spaces, trimmed.
     */
    public static String normalizeText(String text) {
        return parse(text).replaceAll("§.", "").toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /**
     * The advance in pixels of a character of Minecraft's default font, its 1-pixel gap included.
     */
    public static int getGlyphWidth(int codePoint) {
        return switch (codePoint) {
            case '!', '\'', ',', '.', ':', ';', '|', 'i' -> 2;
            case '`', 'l' -> 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}' -> 4;
            case '<', '>', 'f', 'k' -> 5;
            case '@', '~' -> 7;
            case '\n' -> 0;
            default -> Character.isIdeographic(codePoint) || Character.UnicodeBlock.of(codePoint)
                    == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ? 9 : 6;
        };
    }

    /**
     * ASCII letters, digits and the apostrophe, which a line must not split.
     */
    public static boolean isEnglishWordCharacter(char character) {
        return character < 128 && (Character.isLetterOrDigit(character) || character == '\'');
    }

    /**
     * Each <lang:item.minecraft.x> or <lang:block.minecraft.x> becomes the name in the player's
     * language once the vanilla language file is cached; until then the tag stays for MiniMessage.
     */
    public static String localizeVanillaNames(String text, Player player) {
        if (text == null || MinecraftResourceManager.minecraftResourceManager == null) {
            return text;
        }
        String locale = player == null ? "en_us" : player.getLocale();
        Matcher matcher = VANILLA_NAME.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = MinecraftResourceManager.minecraftResourceManager.getLocalizedName(matcher.group(1), locale);
            matcher.appendReplacement(result, Matcher.quoteReplacement(name == null ? matcher.group() : name));
        }
        return matcher.appendTail(result).toString();
    }
}

package cn.velvador.ultimateshop.paper.utils;

import cn.velvador.ultimateshop.utils.TextUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ObjectComponent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.entity.Player;

public final class PaperTextUtil {

    private PaperTextUtil() {
    }

    /**
     * A component from MiniMessage text that may also hold & or § colour codes, with the player's
     * PlaceholderAPI placeholders filled.
     */
    public static Component modernParse(String text, Player player) {
        if (text == null) {
            return Component.empty();
        }
        return MiniMessage.miniMessage().deserialize(TextUtil.toMiniMessage(TextUtil.withPAPI(text, player))).compact();
    }

    /**
     * The component without its object components, such as sprites.
     */
    public static Component withoutObjects(Component component) {
        return component.children(component.children().stream().filter(child -> !(child instanceof ObjectComponent))
                .map(PaperTextUtil::withoutObjects).toList());
    }

    /**
     * A widget's own show-sprite setting, else a sprite in the name only when no enlarged icon
     * shows it already.
     */
    public static boolean shouldShowSprite(Boolean showSprite, boolean enlargedIcon) {
        return showSprite != null ? showSprite : !enlargedIcon;
    }

    /**
     * MiniMessage text that modernParse reads back to the same component.
     */
    public static String changeToString(Component component) {
        return MiniMessage.miniMessage().serialize(component);
    }
}

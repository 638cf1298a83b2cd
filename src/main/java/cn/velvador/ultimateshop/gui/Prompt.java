package cn.velvador.ultimateshop.gui;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * A question in chat: the message that asks it, what runs with the player's answer, what runs when
 * the player types the cancel word, and whether the open GUI stays open meanwhile.
 */
public record Prompt(String message, BiConsumer<Player, String> input, Consumer<Player> cancel, boolean keepGUIOpen) {
}

// Stand-in for Paper's (Bukkit) console sender: prints what it is sent as plain text.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println(message.replaceAll("§[0-9a-fk-orxA-FK-ORX]", ""));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /**
     * Every message the console was sent, in order.
     */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    @Override
    public String getName() { return "CONSOLE"; }
    @Override
    public boolean hasPermission(String permission) { return true; }
    @Override
    public boolean isOp() { return true; }
}

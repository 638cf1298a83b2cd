// Stand-in for Paper's (Bukkit) Player: a joined player with a name, permissions, a locale and the
// messages sent to it, each printed to the console.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uniqueId;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private boolean online = true;
    private boolean onGround = true;
    private Locale locale = Locale.US;
    private DialogLike dialog;

    public Player(String name) {
        this.name = name;
        // Matches Bukkit's offline-mode id, except that getBytes uses the platform charset where
        // Bukkit uses UTF-8, so names outside ASCII can differ on a platform whose default is not
        // UTF-8.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    @Override
    public String getName() { return name; }
    @Override
    public UUID getUniqueId() { return uniqueId; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * Does nothing here; Paper closes the player's open inventory view.
     */
    public void closeInventory() { }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public boolean isOnGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    /**
     * Chosen from onGround alone, unlike Paper, which returns the player's actual velocity.
     */
    public Vector getVelocity() { return new Vector(0, onGround ? 0 : -0.08, 0); }
    public void setOnline(boolean online) { this.online = online; }
    public Locale locale() { return locale; }
    public String getLocale() { return locale.toString().toLowerCase(Locale.ROOT); }
    public void setLocale(Locale locale) { this.locale = locale; }

    /**
     * Grants or denies the permission, over its default.
     */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        if (permissions.containsKey(permission)) {
            return permissions.get(permission);
        }
        return switch (Bukkit.getPluginManager().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(String message) {
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("[" + name + "] " + message.replaceAll("§[0-9a-fk-orxA-FK-ORX]", ""));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public void showDialog(DialogLike dialog) {
        this.dialog = dialog;
        System.out.println("[Dialog to " + name + "] shown; type: dialog show " + name);
    }

    @Override
    public void closeDialog() {
        dialog = null;
    }

    /**
     * The dialog the player sees, or null.
     */
    public DialogLike getDialog() {
        return dialog;
    }

    /**
     * Every message this player was sent, in order.
     */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}

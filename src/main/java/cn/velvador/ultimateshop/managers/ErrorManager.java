/*
 * Writes error messages to the server console exactly as given, with the static field holding the
 * last instance built.
 */
package cn.velvador.ultimateshop.managers;

import org.bukkit.Bukkit;

public class ErrorManager extends AbstractManager {

    public static ErrorManager errorManager;

    public ErrorManager() {
        errorManager = this;
    }

    public void sendErrorMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }
}

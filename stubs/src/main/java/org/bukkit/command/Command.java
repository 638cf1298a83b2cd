// Stand-in for Paper's (Bukkit) Command: a named command with aliases and an executor.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final List<String> aliases;
    private CommandExecutor executor;

    public Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }

    /**
     * Only calls the executor; Bukkit's PluginCommand also tests the sender's permission and sends
     * the usage message when the executor returns false.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}

// Stand-in for Paper's (Bukkit) PluginCommand: a command declared in a plugin's plugin.yml.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    public PluginCommand(String name, List<String> aliases) {
        super(name, aliases);
    }
}

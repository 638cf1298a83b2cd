package cn.velvador.ultimateshop.commands;

import org.bukkit.entity.Player;

/**
 * A subcommand of /ultimateshop. The dispatcher checks the fields before it runs the command.
 */
public abstract class AbstractCommand {

    protected String id;

    protected String requiredPermission;

    protected boolean onlyInGame;

    protected boolean premiumOnly;

    /**
     * The accepted argument counts, the subcommand's own name included.
     */
    protected Integer[] requiredArgLength;

    public abstract void executeCommandInGame(String[] args, Player player);

    public abstract void executeCommandInConsole(String[] args);
}

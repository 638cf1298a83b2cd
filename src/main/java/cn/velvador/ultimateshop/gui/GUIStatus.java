package cn.velvador.ultimateshop.gui;

import org.bukkit.Bukkit;

/**
 * The GUI a player has open, or had open until the tick it finished.
 */
public class GUIStatus {

    private final AbstractGUI gui;
    private long finishedTick = -1;

    public GUIStatus(AbstractGUI gui) {
        this.gui = gui;
    }

    public AbstractGUI getGUI() {
        return gui;
    }

    public boolean isFinished() {
        return finishedTick >= 0;
    }

    public void finish() {
        finishedTick = Bukkit.getScheduler().getCurrentTick();
    }

    /**
     * Whether the GUI finished less than the given number of ticks ago.
     */
    public boolean finishedWithin(long ticks) {
        return finishedTick >= 0 && Bukkit.getScheduler().getCurrentTick() - finishedTick < ticks;
    }
}

package cn.velvador.ultimateshop.objects.caches;

import java.time.LocalDate;

/**
 * How many units of a product were bought and sold on the current day.
 */
public class ObjectUseTimesCache {

    LocalDate day = LocalDate.now();
    private int buyTimes;
    private int sellTimes;

    public int getBuyTimes() { return buyTimes; }
    public int getSellTimes() { return sellTimes; }
    public void addBuyTimes(int amount) { buyTimes += amount; }
    public void addSellTimes(int amount) { sellTimes += amount; }

    /**
     * Resets the counts once their day is over.
     */
    public void refreshTimes() {
        LocalDate today = LocalDate.now();
        if (!today.equals(day)) {
            day = today;
            buyTimes = 0;
            sellTimes = 0;
        }
    }
}

package cn.velvador.ultimateshop.objects;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A price in Vault money for one unit of a product; empty when the product has no such price.
 */
public class ObjectPrice {

    public final boolean empty;

    private final double value;

    public ObjectPrice(ConfigurationSection config, String path) {
        this.empty = !config.contains(path);
        this.value = config.getDouble(path);
    }

    public double getValue(int amount) {
        return value * amount;
    }

    public String getDisplayName(int amount) {
        Economy economy = getEconomy();
        return economy == null ? String.valueOf(getValue(amount)) : economy.format(getValue(amount));
    }

    public static Economy getEconomy() {
        return Bukkit.getServicesManager().load(Economy.class);
    }
}

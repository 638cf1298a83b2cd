package cn.velvador.ultimateshop;

import cn.velvador.ultimateshop.managers.MinecraftResourceManager;
import cn.velvador.ultimateshop.utils.CommonUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import standin.StandInServer;

/**
 * Starts the stand-in server in a new folder with the plugin as its start loads it.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * Waits for the Ore pack the start generates on 1.21.9+ in this server's folder (an earlier
     * test's server may still report its own), so its console lines come first.
     */
    public static StandInServer start() throws Exception {
        Path folder = Files.createTempDirectory("ultimateshop-test");
        StandInServer server = StandInServer.start(folder);
        server.load(TestServer.class.getClassLoader());
        for (int i = 0; i < 200 && CommonUtil.getMinorVersion(21, 9) && Bukkit.getConsoleSender().getMessages().stream()
                .noneMatch(line -> line.contains("Generated Ore resource pack in " + folder)); i++) {
            Thread.sleep(50);
        }
        return server;
    }

    /**
     * A started server whose English names are loaded, so products show their vanilla names.
     */
    public static StandInServer startWithNames() throws Exception {
        StandInServer server = start();
        MinecraftResourceManager.minecraftResourceManager.requestLanguage("en_us").get(10, TimeUnit.SECONDS);
        return server;
    }

    public static Player join(StandInServer server, String name) {
        server.console("join " + name);
        return Bukkit.getPlayerExact(name);
    }

    public static YamlConfiguration yaml(String text) {
        YamlConfiguration configuration = new YamlConfiguration();
        configuration.loadFromString(text);
        return configuration;
    }

    public static String lastConsoleMessage() {
        var messages = Bukkit.getConsoleSender().getMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    public static String lastMessage(Player player) {
        var messages = player.getMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).replaceAll("§.", "");
    }

    public static int count(Player player, Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            count += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return count;
    }
}

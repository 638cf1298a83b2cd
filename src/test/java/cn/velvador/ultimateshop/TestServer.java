package cn.velvador.ultimateshop;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import standin.StandInServer;

/**
 * Starts the stand-in server in a new folder with the plugin as its start loads it.
 */
public final class TestServer {

    private TestServer() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start(Files.createTempDirectory("ultimateshop-test"));
        server.load(TestServer.class.getClassLoader());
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
}

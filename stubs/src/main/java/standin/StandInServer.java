// Stand-in for the Paper server itself: loads plugins from their plugin.yml, gives each its data
// folder, enables them, runs the 20-tick main thread and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fentai.arcmenu.api.ArcMenuApi;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.floodgate.api.FloodgateApi;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private final Path folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Command> commands = new ArrayList<>();

    private StandInServer(Path folder) {
        this.folder = folder;
    }

    /**
     * Usage: java -jar stand-in-server.jar [plugin jars...]; the server folder is "run" unless the
     * system property "server.folder" names another.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(Path.of(System.getProperty("server.folder", "run")));
        for (String jar : args) {
            URL url = Path.of(jar).toUri().toURL();
            server.load(new URLClassLoader(new URL[]{url}, StandInServer.class.getClassLoader()));
        }
        System.out.println("[Server] Done. Type a command, or stop.");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && server.console(line)) {
            // each line runs in console()
        }
        server.stop();
        System.exit(0);
    }

    /**
     * A fresh server in the folder, with the stand-in host plugins enabled.
     */
    public static StandInServer start(Path folder) {
        Bukkit.reset();
        MojangServer.start();
        StandInServer server = new StandInServer(folder);
        server.enable(new HostPlugin("PlaceholderAPI"), List.of());
        HostPlugin vault = new HostPlugin("Vault");
        server.enable(vault, List.of());
        Bukkit.getServicesManager().register(Economy.class, new StandInEconomy(), vault, ServicePriority.Normal);
        server.enable(new HostPlugin("floodgate"), List.of());
        HostPlugin arcMenu = new HostPlugin("ArcMenu");
        server.enable(arcMenu, List.of());
        arcMenu.getConfig().set("mouse.cursor.z", arcMenu.getConfig().getDouble("mouse.cursor.z", 5.0));
        Bukkit.getServicesManager().register(ArcMenuApi.class, new ArcMenuStandIn(arcMenu), arcMenu, ServicePriority.Normal);
        return server;
    }

    /**
     * Loads the plugin whose plugin.yml the class loader holds, and enables it on the main thread.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream stream = loader.getResource("plugin.yml").openStream()) {
            description = new Yaml().load(stream);
        }
        String name = (String) description.get("name");
        List<PluginCommand> declared = new ArrayList<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, settings) ->
                declared.add(new PluginCommand(command, settings == null ? List.of()
                        : (List<String>) settings.getOrDefault("aliases", List.of()))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, settings) ->
                Bukkit.getPluginManager().setPermissionDefault(permission,
                        String.valueOf(settings == null ? "op" : settings.getOrDefault("default", "op"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, folder.resolve("plugins").resolve(name).toFile(), declared);
        enable(plugin, declared);
        return plugin;
    }

    private void enable(JavaPlugin plugin, List<PluginCommand> declared) {
        if (plugin.getDataFolder() == null) {
            plugin.init(plugin.getName(), folder.resolve("plugins").resolve(plugin.getName()).toFile(), declared);
        }
        plugins.add(plugin);
        commands.addAll(declared);
        Bukkit.getPluginManager().addPlugin(plugin);
        // Each plugin's onLoad runs just before its own enable, as soon as it is loaded, and the
        // order is simply the order of loading; Paper calls onLoad for every plugin first and only
        // then enables them, following the dependencies declared in plugin.yml, which this stub
        // does not read.
        sync(() -> {
            plugin.onLoad();
            System.out.println("[Server] Enabling " + plugin.getName());
            plugin.setEnabled(true);
        });
    }

    /**
     * Runs one console line, as typed; returns false on "stop". Plugin commands run as the console.
     */
    public boolean console(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return true;
        }
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "wait" -> Bukkit.getScheduler().waitTicks(Long.parseLong(words[1]));
                case "join" -> sync(() -> {
                    Player player = new Player(words[1]);
                    Bukkit.addPlayer(player);
                    if (words.length > 2 && words[2].equals("bedrock")) {
                        FloodgateApi.getInstance().addPlayer(player.getUniqueId());
                    }
                });
                case "chat" -> {
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]), rest(line, 2));
                    Bukkit.getPluginManager().callEvent(event);
                    if (!event.isCancelled()) {
                        // The line is printed as "<name> message" to the console only, whatever
                        // format or recipients listeners leave on the event, while Bukkit formats
                        // the line with the event's format and sends it to the event's recipients.
                        System.out.println("<" + words[1] + "> " + event.getMessage());
                    }
                }
                case "money" -> sync(() -> {
                    Economy economy = Bukkit.getServicesManager().load(Economy.class);
                    double difference = Double.parseDouble(words[2]) - economy.getBalance(player(words[1]));
                    if (difference < 0) {
                        economy.withdrawPlayer(player(words[1]), -difference);
                    } else {
                        economy.depositPlayer(player(words[1]), difference);
                    }
                    System.out.println("[Server] " + words[1] + " has " + economy.format(economy.getBalance(player(words[1]))));
                });
                case "give" -> sync(() -> player(words[1]).getInventory().addItem(new ItemStack(
                        Material.matchMaterial(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1)));
                case "inventory" -> sync(() -> {
                    System.out.println("[Server] " + words[1] + " has " + Bukkit.getServicesManager().load(Economy.class)
                            .format(Bukkit.getServicesManager().load(Economy.class).getBalance(player(words[1]))) + " and:");
                    for (ItemStack item : player(words[1]).getInventory().getStorageContents()) {
                        if (item != null) {
                            System.out.println("  " + item.getAmount() + " x " + item.getType()
                                    + (item.getItemMeta().hasDisplayName() ? " \"" + PlainTextComponentSerializer.plainText()
                                    .serialize(item.getItemMeta().displayName()) + "\"" : ""));
                        }
                    }
                });
                case "arcmenu" -> sync(() -> ((ArcMenuStandIn) Bukkit.getServicesManager().load(ArcMenuApi.class)).console(words));
                case "dialog" -> sync(() -> {
                    if (words[1].equals("show")) {
                        CallbackProvider.show(player(words[2])).forEach(System.out::println);
                    } else {
                        CallbackProvider.click(player(words[2]), Integer.parseInt(words[3]), words.length > 4 ? rest(line, 4) : null);
                    }
                });
                case "form" -> sync(() -> {
                    CustomForm form = FloodgateApi.getInstance().takeForm(player(words[1]).getUniqueId());
                    if (form == null) {
                        throw new IllegalStateException("No form is open for " + words[1]);
                    }
                    form.answer(List.of(rest(line, 2).split(",", -1)));
                });
                case "op" -> sync(() -> player(words[1]).setOp(true));
                case "locale" -> sync(() -> player(words[1]).setLocale(Locale.forLanguageTag(words[2].replace('_', '-'))));
                case "as" -> sync(() -> dispatch(player(words[1]), String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
                default -> sync(() -> dispatch(Bukkit.getConsoleSender(), line.trim()));
            }
        } catch (Exception exception) {
            System.out.println("[Server] " + line.trim() + ": " + exception);
        }
        return true;
    }

    /**
     * Runs a plugin command ("/" optional) as the sender, as Paper does.
     */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        String label = words[0].toLowerCase();
        for (Command command : commands) {
            // Only the bare name or an alias matches here, while Paper also accepts a command
            // label prefixed with the plugin's name and a colon.
            if (command.getName().equals(label) || command.getAliases().contains(label)) {
                command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"help\" for help.");
    }

    public void stop() {
        sync(() -> {
            for (int i = plugins.size() - 1; i >= 0; i--) {
                System.out.println("[Server] Disabling " + plugins.get(i).getName());
                plugins.get(i).setEnabled(false);
                Bukkit.getScheduler().cancelTasks(plugins.get(i));
            }
        });
        Bukkit.getScheduler().shutdown();
    }

    private static String rest(String line, int words) {
        return line.trim().split("\\s+", words + 1)[words];
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    private static void sync(Runnable task) {
        try {
            Bukkit.getScheduler().callSync(() -> {
                task.run();
                return null;
            });
        } catch (RuntimeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * A stand-in host plugin (PlaceholderAPI, ArcMenu, Vault, Floodgate) built into this server.
     */
    static class HostPlugin extends JavaPlugin {
        HostPlugin(String name) {
            init(name, null, List.of());
        }
    }
}

// Stand-in for the ArcMenu plugin: registers an ArcMenuApi with the three capabilities, opens
// registered applications on a flat surface 3 blocks in front of the player, spawns their private
// displays, and sends surface, tick, pointer, activate, scroll and close events. The console
// verbs "arcmenu show|move|click|scroll" drive it.
package standin;

import com.fentai.arcmenu.api.ArcMenuActivateEvent;
import com.fentai.arcmenu.api.ArcMenuApi;
import com.fentai.arcmenu.api.ArcMenuApplicationCloseEvent;
import com.fentai.arcmenu.api.ArcMenuApplicationContext;
import com.fentai.arcmenu.api.ArcMenuApplicationHandle;
import com.fentai.arcmenu.api.ArcMenuApplicationOptions;
import com.fentai.arcmenu.api.ArcMenuApplicationSession;
import com.fentai.arcmenu.api.ArcMenuCapability;
import com.fentai.arcmenu.api.ArcMenuPoint;
import com.fentai.arcmenu.api.ArcMenuPointerButton;
import com.fentai.arcmenu.api.ArcMenuPointerMode;
import com.fentai.arcmenu.api.ArcMenuPointerMoveEvent;
import com.fentai.arcmenu.api.ArcMenuScrollEvent;
import com.fentai.arcmenu.api.ArcMenuSurface;
import com.fentai.arcmenu.api.ArcMenuSurfaceEvent;
import com.fentai.arcmenu.api.ArcMenuTickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class ArcMenuStandIn implements ArcMenuApi {
    private record Application(ArcMenuApplicationOptions options,
                               Function<ArcMenuApplicationContext, ArcMenuApplicationSession> sessions) {}

    private final Map<String, Application> applications = new ConcurrentHashMap<>();
    private final Map<UUID, Context> contexts = new ConcurrentHashMap<>();

    public ArcMenuStandIn(Plugin plugin) {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> contexts.values().forEach(context ->
                context.session.onTick(new ArcMenuTickEvent())), 1, 1);
    }

    @Override
    public Set<ArcMenuCapability> capabilities() {
        return Set.of(ArcMenuCapability.values());
    }

    @Override
    public ArcMenuApplicationHandle registerApplication(Plugin plugin, String id, ArcMenuApplicationOptions options,
                                                        Function<ArcMenuApplicationContext, ArcMenuApplicationSession> sessions) {
        applications.put(id, new Application(options, sessions));
        return () -> {
            applications.remove(id);
            contexts.values().stream().filter(context -> context.application.equals(id)).toList()
                    .forEach(context -> context.close("unregistered"));
        };
    }

    @Override
    public boolean openApplication(Player player, String id, List<String> arguments) {
        Application application = applications.get(id);
        if (application == null) {
            return false;
        }
        close(player);
        Context context = new Context(player, id, new ArcMenuSurface(application.options().canvas(),
                new Vector(0, 65.6, 3), new Vector(-1, 0, 0), new Vector(0, 1, 0), new Vector(0, 0, -1)));
        contexts.put(player.getUniqueId(), context);
        context.session = application.sessions().apply(context);
        if (context.active) {
            context.session.onSurfaceChanged(new ArcMenuSurfaceEvent(true, context.surface));
        }
        return true;
    }

    @Override
    public void close(Player player) {
        Context context = contexts.get(player.getUniqueId());
        if (context != null) {
            context.close("closed");
        }
    }

    /**
     * What "arcmenu show" prints for the player: each shown display with its canvas point.
     */
    public List<String> show(Player player) {
        Context context = contexts.get(player.getUniqueId());
        return context == null ? List.of() : context.show();
    }

    /**
     * Runs a console verb: show <player>, move|click <player> <x> <y> [left|right|middle] [sneak],
     * scroll <player> <steps>.
     */
    public void console(String[] words) {
        Context context = contexts.get(Bukkit.getPlayerExact(words[2]).getUniqueId());
        if (context == null) {
            System.out.println("[ArcMenu] " + words[2] + " has no open application");
            return;
        }
        switch (words[1]) {
            case "show" -> context.show().forEach(System.out::println);
            case "scroll" -> context.session.onScroll(new ArcMenuScrollEvent(Integer.parseInt(words[3]), context.pointer));
            default -> {
                context.pointer = new ArcMenuPoint(Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                context.session.onPointerMove(new ArcMenuPointerMoveEvent(context.pointer));
                if (words[1].equals("click")) {
                    List<String> rest = List.of(words).subList(5, words.length);
                    context.session.onActivate(new ArcMenuActivateEvent(rest.contains("right") ? ArcMenuPointerButton.RIGHT
                            : rest.contains("middle") ? ArcMenuPointerButton.MIDDLE : ArcMenuPointerButton.LEFT,
                            rest.contains("sneak"), context.pointer));
                }
            }
        }
    }

    private final class Context implements ArcMenuApplicationContext {
        private final Player player;
        private final String application;
        private final ArcMenuSurface surface;
        private final List<Display> displays = new ArrayList<>();
        private ArcMenuApplicationSession session = new ArcMenuApplicationSession() { };
        private ArcMenuPoint pointer;
        private boolean active = true;

        private Context(Player player, String application, ArcMenuSurface surface) {
            this.player = player;
            this.application = application;
            this.surface = surface;
        }

        @Override public Player getPlayer() { return player; }
        @Override public ArcMenuSurface surface() { return surface; }
        @Override public boolean isActive() { return active; }
        @Override public void close() { close("closed by the application"); }
        @Override public ArcMenuPointerMode pointerMode() { return ArcMenuPointerMode.MOUSE; }
        @Override public ArcMenuPoint pointer() { return pointer; }
        @Override public void hideTooltip() { }
        @Override public void setCursorInteractive(boolean interactive) { }

        @Override
        public <T extends Display> T spawnPrivate(Location location, Class<T> type, Consumer<T> setup) {
            T display = type.cast(type == TextDisplay.class ? new TextDisplay(location) : new ItemDisplay(location));
            setup.accept(display);
            displays.add(display);
            return display;
        }

        private void close(String reason) {
            if (active) {
                active = false;
                contexts.remove(player.getUniqueId(), this);
                displays.clear();
                session.onClose(new ArcMenuApplicationCloseEvent(reason));
            }
        }

        /**
         * Each shown display with its canvas point, as the player's eye projects it onto the
         * surface, so the points are the ones to click.
         */
        private List<String> show() {
            List<String> lines = new ArrayList<>();
            double pixels = surface.getCanvas().getPixelsPerBlock();
            double distance = surface.getCanvas().getDesignDistance() * pixels;
            for (Display display : displays) {
                if (!display.isShown()) {
                    continue;
                }
                Vector local = display.getLocation().toVector().subtract(surface.origin());
                double z = local.dot(surface.normal()) * pixels;
                double factor = distance / (distance - z);
                String content = display instanceof TextDisplay text ? text.getText().replaceAll("§.", "").replace("\n", " / ")
                        : "[item " + ((ItemDisplay) display).getItemStack().getType() + (((ItemDisplay) display).getItemStack()
                        .getItemMeta().hasDisplayName() ? " " + PlainTextComponentSerializer.plainText().serialize(
                        ((ItemDisplay) display).getItemStack().getItemMeta().displayName()) : "") + "]";
                lines.add(String.format(Locale.ROOT, "[ArcMenu] (%.0f, %.0f) %s",
                        local.dot(surface.right()) * pixels * factor, local.dot(surface.up()) * pixels * factor, content));
            }
            return lines;
        }
    }
}

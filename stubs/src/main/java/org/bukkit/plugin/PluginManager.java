// Stand-in for Paper's (Bukkit) PluginManager: plugins by name, permission defaults from plugin.yml,
// and @EventHandler methods called for the events they take.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {}

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public synchronized List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /**
     * The default of a permission, as plugin.yml gives it: "true", "false", "op" or "not op".
     */
    public synchronized void setPermissionDefault(String permission, String value) {
        permissionDefaults.put(permission, value);
    }

    public synchronized String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are found, where Bukkit also takes
        // public handler methods the class inherits.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, settings));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    public synchronized void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /**
     * Events from any thread are dispatched here; Paper rejects a synchronous event fired off the
     * main thread and an asynchronous one fired on it.
     */
    public void callEvent(Event event) {
        List<Handler> current;
        synchronized (this) {
            current = new ArrayList<>(handlers);
        }
        for (Handler handler : current) {
            if (!handler.method().getParameterTypes()[0].isInstance(event) || !handler.plugin().isEnabled()
                    || handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (Exception exception) {
                System.out.println("[Server] Could not pass " + event.getEventName() + " to " + handler.plugin().getName());
                exception.printStackTrace(System.out);
            }
        }
    }
}

// Stand-in for Paper's (Bukkit) ServicesManager: one provider per service, the highest priority wins.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private record Registration(Object provider, Plugin plugin, ServicePriority priority) {}

    /**
     * One provider per service is kept; Bukkit keeps all of them, so another takes over when the
     * winner unregisters.
     */
    private final Map<Class<?>, Registration> services = new HashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        Registration current = services.get(service);
        if (current == null || current.priority().compareTo(priority) <= 0) {
            services.put(service, new Registration(provider, plugin, priority));
        }
    }

    public synchronized <T> T load(Class<T> service) {
        Registration registration = services.get(service);
        return registration == null ? null : service.cast(registration.provider());
    }

    public synchronized void unregisterAll(Plugin plugin) {
        services.values().removeIf(registration -> registration.plugin() == plugin);
    }
}

// Stand-in for the Floodgate plugin's API: which players joined from Bedrock, and the forms sent
// to them.
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.geysermc.cumulus.form.CustomForm;

public class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();
    private final Set<UUID> bedrockPlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, CustomForm> forms = new ConcurrentHashMap<>();

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return bedrockPlayers.contains(uuid);
    }

    public boolean sendForm(UUID uuid, CustomForm form) {
        if (!isFloodgatePlayer(uuid)) {
            return false;
        }
        forms.put(uuid, form);
        System.out.println("[Form to " + org.bukkit.Bukkit.getPlayer(uuid).getName() + "] " + form);
        return true;
    }

    public void addPlayer(UUID uuid) {
        bedrockPlayers.add(uuid);
    }

    /**
     * The last form sent to the player and not yet answered, taken away.
     */
    public CustomForm takeForm(UUID uuid) {
        return forms.remove(uuid);
    }
}

/*
 * Reads the settings of a search menu directly from its config each time one is asked for, with
 * nothing cached. The slot button maps are built by slotButtons, a package-level helper that turns
 * each numeric child section into a button of the requested type. The single slot lookups rebuild
 * the whole map before picking one entry.
 */
package cn.velvador.ultimateshop.objects.menus;

import cn.velvador.ultimateshop.objects.buttons.ObjectSearchActionButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectSearchNoResultButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectSearchStateButton;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A menu of "type: search": "action-buttons" and "state-buttons" by slot, "result-slots",
 * "result-lore", "input-slots" and the "no-result" button at its "slot".
 */
public class ObjectSearchMenu extends ObjectMenu {

    public ObjectSearchMenu(String name, ConfigurationSection config) {
        super(name, config);
    }

    public Map<Integer, ObjectSearchActionButton> getActionButtons() {
        // Action buttons are keyed by their slot number in the config.
        return slotButtons(config, "action-buttons", ObjectSearchActionButton::new);
    }

    public ObjectSearchActionButton getActionButton(int slot) {
        // Builds every action button, then gives null when none is set at that slot.
        return getActionButtons().get(slot);
    }

    public Map<Integer, ObjectSearchStateButton> getStateButtons() {
        return slotButtons(config, "state-buttons", ObjectSearchStateButton::new);
    }

    public List<Integer> getResultSlots() { return getSlots("result-slots"); }
    public List<Integer> getInputSlots() { return getSlots("input-slots"); }
    public List<String> getResultLore() { return config.getStringList("result-lore"); }

    public ObjectSearchNoResultButton getNoResultButton() {
        ConfigurationSection section = config.getConfigurationSection("no-result");
        // Gives null when the menu has no "no-result" section.
        return section == null ? null : new ObjectSearchNoResultButton(section);
    }

    public int getNoResultSlot() {
        // Gives -1 when the no-result section or its slot is absent.
        return config.getInt("no-result.slot", -1);
    }

    static <T> Map<Integer, T> slotButtons(ConfigurationSection config, String path,
                                           Function<ConfigurationSection, T> factory) {
        Map<Integer, T> result = new LinkedHashMap<>();
        ConfigurationSection section = config.getConfigurationSection(path);
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // Only non-negative digit keys are accepted, unlike ObjectMenu's buttons, which
                // allow a leading minus. Keys that do not hold a section are skipped.
                if (key.matches("\\d+") && section.isConfigurationSection(key)) {
                    // The LinkedHashMap keeps the buttons in config order, and each section is
                    // handed to the factory as it stands.
                    result.put(Integer.parseInt(key), factory.apply(section.getConfigurationSection(key)));
                }
            }
        }
        return result;
    }
}

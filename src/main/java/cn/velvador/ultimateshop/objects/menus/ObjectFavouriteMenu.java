/*
 * Reads the settings of a favourite menu directly from its config each time one is asked for, with
 * nothing cached. Each call to the button getters therefore builds a new button object.
 */
package cn.velvador.ultimateshop.objects.menus;

import cn.velvador.ultimateshop.objects.buttons.ObjectFavouriteEditModeButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectFavouriteEmptyButton;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A menu of "type: favourite": "result-slots", "result-lore", "editing-result-lore", the "empty"
 * button and the "edit-mode" button at its "slot".
 */
public class ObjectFavouriteMenu extends ObjectMenu {

    public ObjectFavouriteMenu(String name, ConfigurationSection config) {
        super(name, config);
    }

    /**
     * Ranges such as "10-16" are expanded to their single slots by ObjectMenu.getSlots.
     */
    public List<Integer> getResultSlots() { return getSlots("result-slots"); }
    public List<String> getResultLore() { return config.getStringList("result-lore"); }
    public List<String> getEditingResultLore() { return config.getStringList("editing-result-lore"); }
    /**
     * Gives -1 when the edit-mode section or its slot is absent.
     */
    public int getEditModeSlot() { return config.getInt("edit-mode.slot", -1); }

    /**
     * Gives null when the menu has no "empty" section.
     */
    public ObjectFavouriteEmptyButton getEmptyButton() {
        ConfigurationSection section = config.getConfigurationSection("empty");
        return section == null ? null : new ObjectFavouriteEmptyButton(section);
    }

    /**
     * Gives null when there is no "edit-mode" section, just as the slot getter gives -1.
     */
    public ObjectFavouriteEditModeButton getEditModeButton() {
        ConfigurationSection section = config.getConfigurationSection("edit-mode");
        return section == null ? null : new ObjectFavouriteEditModeButton(section);
    }
}

/*
 * Turns a config section into an ItemStack. An unknown material falls back to STONE with an error
 * message, and the stack size is the section's amount multiplied by the caller's count. The name
 * and lore lines get the player's placeholders and the args pairs before they are parsed as text.
 * The component codecs run last, on the finished stack.
 */
package cn.velvador.ultimateshop.methods.Items;

import cn.velvador.ultimateshop.managers.ErrorManager;
import cn.velvador.ultimateshop.paper.adapts.ComponentCodecRegistry;
import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;
import cn.velvador.ultimateshop.utils.CommonUtil;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class BuildItem {

    private BuildItem() {
    }

    /**
     * The item of a section: "material", "amount" (times the given amount), "name", "lore", then
     * every registered component codec. args are placeholder pairs for the texts.
     */
    public static ItemStack buildItemStack(Player player, ConfigurationSection section, int amount, String... args) {
        String materialName = section.getString("material", "STONE");
        // matchMaterial returns null for a name it cannot resolve, which leads to STONE below
        // instead of a failure.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            ErrorManager.errorManager.sendErrorMessage("§cError: Unknown material " + materialName + ", using STONE.");
            material = Material.STONE;
        }
        // Example: amount 16 in the section and a caller amount of 2 give a stack of 32; a missing
        // key counts as 1.
        ItemStack item = new ItemStack(material, section.getInt("amount", 1) * amount);
        ItemMeta meta = item.getItemMeta();
        if (section.contains("name")) {
            meta.displayName(PaperTextUtil.modernParse(CommonUtil.modifyString(player, section.getString("name"), args), player));
        }
        if (section.contains("lore")) {
            meta.lore(section.getStringList("lore").stream()
                    .map(line -> PaperTextUtil.modernParse(CommonUtil.modifyString(player, line, args), player))
                    .toList());
        }
        // getItemMeta hands out a copy, so the name and lore only reach the stack here, before the
        // codecs apply.
        item.setItemMeta(meta);
        ComponentCodecRegistry.componentCodecRegistry.apply(item, player, section, args);
        return item;
    }
}

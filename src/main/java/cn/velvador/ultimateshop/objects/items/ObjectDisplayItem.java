/*
 * Builds the item stack for a display section and keeps it with its product and viewer, so the
 * price line can be worked out later from the product's prices. A product of null marks a plain
 * button, and in that case no price line is produced.
 */
package cn.velvador.ultimateshop.objects.items;

import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.MinecraftResourceManager;
import cn.velvador.ultimateshop.methods.Items.BuildItem;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.utils.CommonUtil;

import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The item a button or product shows, from its display section.
 */
public class ObjectDisplayItem {

    private final ConfigurationSection section;
    private final ObjectItem product;

    /**
     * product is null for buttons that are not products.
     */
    public ObjectDisplayItem(ConfigurationSection section, ObjectItem product) {
        // An absent section is swapped for an empty MemoryConfiguration, so getSection and the
        // item builder never receive null.
        this.section = section == null ? new MemoryConfiguration() : section;
        this.product = product;
    }

    public ConfigurationSection getSection() {
        return section;
    }

    public Set<String> getPossibleSprites() {
        return MinecraftResourceManager.minecraftResourceManager.getConfiguredSprites(section);
    }

    public DisplayItem getDisplayItem(Player player) {
        // Shorthand for one unit with no placeholders.
        return getDisplayItem(player, 1);
    }

    public DisplayItem getDisplayItem(Player player, int amount, String... placeholders) {
        // The placeholders are passed on to BuildItem unchanged, as name and value pairs.
        return new DisplayItem(BuildItem.buildItemStack(player, section, amount, placeholders), product, player);
    }

    public record DisplayItem(ItemStack getItemStack, ObjectItem product, Player player) {

        /**
         * The product's prices for its default amounts, in the given format or config.yml's
         * menu.price-line.<both|only-buy|only-sell>; empty for buttons that are not products.
         */
        public String getPriceExtraLine(String format) {
            if (product == null) {
                return "";
            }
            // The buy price is checked first. An empty buy price gives "only-sell", and otherwise
            // an empty sell price gives "only-buy". A product with both prices empty therefore
            // still gets "only-sell".
            String kind = product.getBuyPrice().empty ? "only-sell" : product.getRawSellPrice().empty ? "only-buy" : "both";
            // A non-null format wins over config.yml. When the config key is missing, the text is
            // empty.
            String text = format != null ? format : ConfigManager.configManager.getString("menu.price-line." + kind, "");
            // Each price is shown for the product's default amount of that side, for example the
            // buy price for its default buy amount.
            return CommonUtil.modifyString(player, text,
                    "buy-price", product.getBuyPrice().getDisplayName(product.getDefaultBuyAmount()),
                    "sell-price", product.getRawSellPrice().getDisplayName(product.getDefaultSellAmount()));
        }
    }
}

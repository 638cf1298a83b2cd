/*
 * Asks a Bedrock player, through a Floodgate custom form, for an amount and for buy or sell, then
 * runs that trade of the product on the main thread once a valid response comes back. The dropdown
 * is built from the same list that the response handler reads, so the chosen index maps straight
 * back to "buy" or "sell".
 */
package cn.velvador.ultimateshop.gui.form;

import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.utils.SchedulerUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * The Bedrock form of select-amount: it asks an amount and buy or sell, then runs that action of
 * the product with the amount.
 */
public class FormBuyMoreGUI {

    private final Player player;
    private final ObjectItem item;

    public FormBuyMoreGUI(Player player, ObjectItem item) {
        this.player = player;
        this.item = item;
    }

    public void openGUI(boolean reopen) {
        // Buy goes first when both prices are set, so with both prices index 0 is buy, and with
        // only a sell price index 0 is sell.
        List<String> actions = new ArrayList<>();
        if (!item.getBuyPrice().empty) {
            actions.add("buy");
        }
        if (!item.getRawSellPrice().empty) {
            actions.add("sell");
        }
        CustomForm form = CustomForm.builder()
                .title(item.getDisplayName(player, true))
                .input(LanguageManager.languageManager.getStringText(player, "form-buy-more.amount"), "1",
                        String.valueOf(item.getDefaultBuyAmount()))
                .dropdown(LanguageManager.languageManager.getStringText(player, "form-buy-more.action"),
                        actions.stream().map(action -> LanguageManager.languageManager.getStringText(player,
                                "form-buy-more." + action)).toArray(String[]::new))
                .validResultHandler(response -> SchedulerUtil.runSync(player, () -> {
                    String input = response.asInput(0).trim();
                    // Only one to six digits parse, so the number cannot overflow: "12" gives 12,
                    // while "-3", "1.5" or "1000000" give 0 and are refused below.
                    int amount = input.matches("\\d{1,6}") ? Integer.parseInt(input) : 0;
                    int action = response.asDropdown(1);
                    // With neither price set the action list is empty, so every index fails this
                    // check.
                    if (amount < 1 || action < 0 || action >= actions.size()) {
                        LanguageManager.languageManager.sendStringText(player, "invalid-amount", "value", input);
                        return;
                    }
                    item.executeClickAction(actions.get(action), ClickType.LEFT, player, amount, amount);
                }))
                .build();
        FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
    }
}

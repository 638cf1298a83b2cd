/*
 * Builds the Paper dialog pieces that dialog menus are made of. createButtons turns each view
 * button into a custom-click action. That action carries the button id and the menu generation the
 * dialog was built for, and it returns to DialogGUI.handleAction on the main thread. DialogGUI can
 * therefore tell clicks on an outdated dialog apart from current ones. createType lays these
 * buttons out and moves a "close" button into the exit slot. createAmountDialog puts everything
 * together with a text input named "amount", the same key every click reads. The caller must pass
 * createType the list that createButtons produced for the same view.
 */
package cn.velvador.ultimateshop.paper.dialog;

import cn.velvador.ultimateshop.gui.DialogGUI;
import cn.velvador.ultimateshop.gui.dialog.DialogResponse;
import cn.velvador.ultimateshop.gui.dialog.DialogView;
import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;
import cn.velvador.ultimateshop.utils.SchedulerUtil;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import org.bukkit.entity.Player;

/**
 * The Paper dialog parts of dialog menus: bottom buttons whose clicks reach DialogGUI with the
 * generation they were made for, the dialog type, and the amount dialog.
 */
public final class PaperDialogFactory {

    /**
     * Static helpers only.
     */
    private PaperDialogFactory() {
    }

    /**
     * Produces one button per view button, in the view's order and all 100 wide, with no tooltip.
     * The callback options allow unlimited uses, so a button keeps working across repeated clicks
     * on the same dialog.
     */
    public static List<ActionButton> createButtons(Player player, DialogGUI gui, DialogView view, long generation) {
        List<ActionButton> buttons = new ArrayList<>();
        for (DialogView.Button button : view.getButtons()) {
            buttons.add(ActionButton.create(PaperTextUtil.modernParse(button.label(), player), null, 100,
                    DialogAction.customClick((response, audience) -> {
                        // Clicks are dropped unless they come from the player the dialog was built
                        // for, so a copy of the dialog shown to someone else does nothing.
                        if (audience instanceof Player target && target.getUniqueId().equals(player.getUniqueId())) {
                            // Every click carries the typed amount, whichever button was pressed.
                            DialogResponse answer = new DialogResponse(response.getText("amount"));
                            // Handling happens on the main thread on the next tick and is skipped
                            // if the player has gone offline by then.
                            SchedulerUtil.runSync(player, () -> gui.handleAction(button.id(), answer, generation));
                        }
                    }, ClickCallback.Options.builder().uses(-1).build())));
        }
        return buttons;
    }

    /**
     * The buttons in columns; the exit button ("close", else none) closes the menu.
     */
    public static DialogType createType(Player player, DialogGUI gui, DialogView view, List<ActionButton> buttons) {
        ActionButton exit = null;
        // Works on a copy, so the caller's list keeps all its buttons.
        List<ActionButton> actions = new ArrayList<>(buttons);
        // An index into the view's buttons is valid for the list only because createButtons built
        // it in the same order.
        for (int index = 0; index < view.getButtons().size(); index++) {
            if (view.getButtons().get(index).id().equals("close")) {
                // Only the first "close" button becomes the exit, and the remaining buttons stay
                // as actions.
                exit = actions.remove(index);
                break;
            }
        }
        // Columns equal the number of actions, clamped to the range 1 to 4. For example, 6 actions
        // give 4 columns and 0 actions give 1 column.
        return DialogType.multiAction(actions, exit, Math.max(1, Math.min(4, actions.size())));
    }

    /**
     * A plain dialog of the view's title and body with its amount input.
     */
    public static Dialog createAmountDialog(Player player, DialogGUI gui, DialogView view, long generation) {
        // Each body line becomes a separate plain message, with placeholders filled for this
        // player.
        List<DialogBody> body = view.getBody().stream().map(line -> (DialogBody) DialogBody.plainMessage(
                PaperTextUtil.modernParse(line, player))).toList();
        List<ActionButton> buttons = createButtons(player, gui, view, generation);
        // The dialog does not pause the game, cannot be closed with escape, and does nothing after
        // a click, so it stays open until the GUI shows the next dialog or a button closes it.
        return Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(PaperTextUtil.modernParse(view.getTitle(), player))
                        .body(body)
                        .inputs(List.of(DialogInput.text("amount", Component.text(LanguageManager.languageManager
                                .getStringText(player, "form-buy-more.amount")), view.getAmountInput())))
                        .pause(false)
                        .canCloseWithEscape(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .build())
                .type(createType(player, gui, view, buttons)));
    }
}

// Stand-in for what Paper and the game client do with dialogs: keeps adventure click callbacks
// (registered as ClickCallback.Provider), shows a player's dialog as plain text with each
// clickable part numbered ("dialog show"), and clicks a part as the player ("dialog click").
package standin;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.entity.Player;

public class CallbackProvider implements ClickCallback.Provider {
    private record Callback(ClickCallback<Audience> callback, int[] uses) {}

    private static final Map<String, Callback> CALLBACKS = new ConcurrentHashMap<>();
    private static final String COMMAND = "/callback ";

    @Override
    public ClickEvent create(ClickCallback<Audience> callback, ClickCallback.Options options) {
        String id = UUID.randomUUID().toString();
        // Only options.uses() is kept and the lifetime in the options is ignored, so a callback
        // stays until its uses run out, whereas Paper also drops a callback once its lifetime has
        // passed.
        CALLBACKS.put(id, new Callback(callback, new int[]{options.uses()}));
        return ClickEvent.runCommand(COMMAND + id);
    }

    /**
     * The player's dialog as lines: the title, the body without the pack's private-use
     * characters, the inputs, then each clickable part numbered with its visible text.
     */
    public static List<String> show(Player player) {
        List<String> lines = new ArrayList<>();
        if (!(player.getDialog() instanceof Dialog dialog)) {
            return lines;
        }
        lines.add("[Dialog] " + plain(dialog.base().title()));
        for (DialogBody body : dialog.base().body()) {
            // Bodies other than plain messages, inputs other than text and dialog types other than
            // multi-action make these casts throw ClassCastException, while the game client shows
            // every kind of dialog.
            for (String line : plain(((DialogBody.PlainMessageDialogBody) body).contents()).split("\n")) {
                if (!line.isBlank()) {
                    lines.add("  " + line.trim());
                }
            }
        }
        for (DialogInput input : dialog.base().inputs()) {
            DialogInput.TextDialogInput text = (DialogInput.TextDialogInput) input;
            lines.add("  input " + text.key() + ": " + plain(text.label()) + " [" + text.initial() + "]");
        }
        List<Object> parts = parts(dialog);
        for (int index = 0; index < parts.size(); index++) {
            lines.add("  [" + (index + 1) + "] " + (parts.get(index) instanceof ActionButton button
                    ? plain(button.label()) : plain((Component) parts.get(index)).trim()));
        }
        return lines;
    }

    /**
     * Clicks the n-th part of show's list as the player; value answers the dialog's inputs.
     */
    public static void click(Player player, int number, String value) {
        if (!(player.getDialog() instanceof Dialog dialog) || number < 1 || number > parts(dialog).size()) {
            throw new IllegalArgumentException("No part " + number + " in the dialog of " + player.getName());
        }
        Object part = parts(dialog).get(number - 1);
        if (part instanceof ActionButton button) {
            Map<String, String> answers = new HashMap<>();
            for (DialogInput input : dialog.base().inputs()) {
                answers.put(input.key(), value != null ? value : ((DialogInput.TextDialogInput) input).initial());
            }
            ((DialogAction.CustomClickAction) button.action()).callback().accept(new DialogResponseView(answers), player);
            return;
        }
        String id = ((Component) part).clickEvent().value().substring(COMMAND.length());
        Callback callback = CALLBACKS.get(id);
        if (callback != null) {
            if (callback.uses()[0] > 0 && --callback.uses()[0] == 0) {
                CALLBACKS.remove(id);
            }
            callback.callback().accept(player);
        }
    }

    private static List<Object> parts(Dialog dialog) {
        List<Object> parts = new ArrayList<>();
        for (DialogBody body : dialog.base().body()) {
            collect(((DialogBody.PlainMessageDialogBody) body).contents(), parts);
        }
        DialogType.MultiActionType type = (DialogType.MultiActionType) dialog.type();
        parts.addAll(type.actions());
        if (type.exitAction() != null) {
            parts.add(type.exitAction());
        }
        return parts;
    }

    private static void collect(Component component, List<Object> parts) {
        ClickEvent click = component.clickEvent();
        if (click != null && click.value().startsWith(COMMAND)) {
            if (!plain(component).isBlank()) {
                parts.add(component);
            }
            return;
        }
        component.children().forEach(child -> collect(child, parts));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component)
                .replaceAll("[\\x{E000}-\\x{F8FF}\\x{F0000}-\\x{FFFFD}]+", " ").replaceAll(" {2,}", " ");
    }
}

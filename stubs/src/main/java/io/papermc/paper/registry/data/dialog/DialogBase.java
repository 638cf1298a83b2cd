// Stand-in for Paper's DialogBase: a dialog's title, body, inputs and behaviour.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

public record DialogBase(Component title, List<DialogBody> body, List<DialogInput> inputs, boolean canCloseWithEscape,
                         boolean pause, DialogAfterAction afterAction) {
    public enum DialogAfterAction { CLOSE, NONE, WAIT_FOR_RESPONSE }

    public static Builder builder(Component title) {
        return new Builder(title);
    }

    /**
     * This builder has no external title, which Paper's DialogBase.Builder offers.
     */
    public static final class Builder {
        private final Component title;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();
        private boolean canCloseWithEscape = true;
        private boolean pause = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;

        private Builder(Component title) {
            this.title = title;
        }

        public Builder body(List<? extends DialogBody> value) { body = List.copyOf(value); return this; }
        public Builder inputs(List<? extends DialogInput> value) { inputs = List.copyOf(value); return this; }
        public Builder canCloseWithEscape(boolean value) { canCloseWithEscape = value; return this; }
        public Builder pause(boolean value) { pause = value; return this; }
        public Builder afterAction(DialogAfterAction value) { afterAction = value; return this; }

        public DialogBase build() {
            return new DialogBase(title, body, inputs, canCloseWithEscape, pause, afterAction);
        }
    }
}

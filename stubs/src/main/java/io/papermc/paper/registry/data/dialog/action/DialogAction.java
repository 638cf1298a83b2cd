// Stand-in for Paper's DialogAction: what a dialog button does; here a callback with the answers.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public interface DialogAction {
    record CustomClickAction(DialogActionCallback callback, ClickCallback.Options options) implements DialogAction {}

    static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new CustomClickAction(callback, options);
    }
}

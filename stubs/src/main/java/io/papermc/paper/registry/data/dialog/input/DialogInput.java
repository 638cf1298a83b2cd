// Stand-in for Paper's DialogInput: a text field of a dialog, answered under its key.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface DialogInput {
    String key();

    record TextDialogInput(String key, Component label, String initial) implements DialogInput {}

    static TextDialogInput text(String key, Component label, String initial) {
        return new TextDialogInput(key, label, initial);
    }
}

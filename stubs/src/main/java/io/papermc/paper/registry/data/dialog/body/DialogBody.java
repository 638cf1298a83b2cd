// Stand-in for Paper's DialogBody: a dialog's text of a given width.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public interface DialogBody {
    record PlainMessageDialogBody(Component contents, int width) implements DialogBody {}

    static PlainMessageDialogBody plainMessage(Component contents) {
        return new PlainMessageDialogBody(contents, 200);
    }

    static PlainMessageDialogBody plainMessage(Component contents, int width) {
        return new PlainMessageDialogBody(contents, width);
    }
}

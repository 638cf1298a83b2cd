// Stand-in for Paper's DialogType: a dialog with several action buttons and an exit button.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

public interface DialogType {
    record MultiActionType(List<ActionButton> actions, ActionButton exitAction, int columns) implements DialogType {}

    static MultiActionType multiAction(List<ActionButton> actions, ActionButton exitAction, int columns) {
        return new MultiActionType(List.copyOf(actions), exitAction, columns);
    }
}

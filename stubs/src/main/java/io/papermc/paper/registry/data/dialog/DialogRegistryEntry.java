// Stand-in for Paper's DialogRegistryEntry: the builder of a dialog's base and type.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {
    final class Builder {
        private DialogBase base;
        private DialogType type;

        public Builder base(DialogBase base) { this.base = base; return this; }
        public Builder type(DialogType type) { this.type = type; return this; }
        public DialogBase base() { return base; }
        public DialogType type() { return type; }
    }
}

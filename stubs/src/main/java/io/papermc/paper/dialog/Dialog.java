// Stand-in for Paper's Dialog: a dialog made of its base (title, body, inputs) and its type (buttons).
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

public record Dialog(DialogBase base, DialogType type) implements DialogLike {
    public static Dialog create(Consumer<RegistryBuilderFactory<Dialog, DialogRegistryEntry.Builder>> value) {
        DialogRegistryEntry.Builder builder = new DialogRegistryEntry.Builder();
        value.accept(() -> builder);
        return new Dialog(builder.base(), builder.type());
    }
}

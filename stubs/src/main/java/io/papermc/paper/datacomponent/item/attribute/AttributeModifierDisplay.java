// Stand-in for Paper's AttributeModifierDisplay: how a modifier shows in the tooltip.
package io.papermc.paper.datacomponent.item.attribute;

import net.kyori.adventure.text.Component;

public interface AttributeModifierDisplay {
    record Default() implements AttributeModifierDisplay {}

    record Hidden() implements AttributeModifierDisplay {}

    record OverrideText(Component text) implements AttributeModifierDisplay {}

    static AttributeModifierDisplay reset() {
        return new Default();
    }

    static AttributeModifierDisplay hidden() {
        return new Hidden();
    }

    static AttributeModifierDisplay override(Component text) {
        return new OverrideText(text);
    }
}

// Stand-in for Paper's SignText item component (a plain value: four lines, a colour, glowing).
package io.papermc.paper.datacomponent.item;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.DyeColor;

public record SignText(List<Component> lines, DyeColor color, boolean hasGlowingText) {
    public static Builder signText() {
        return new Builder();
    }

    public static final class Builder {
        private List<Component> lines = List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty());
        private DyeColor color = DyeColor.BLACK;
        private boolean glowing;

        public Builder lines(List<Component> value) { lines = List.copyOf(value); return this; }
        public Builder color(DyeColor value) { color = value; return this; }
        public Builder hasGlowingText(boolean value) { glowing = value; return this; }

        public SignText build() {
            return new SignText(lines, color, glowing);
        }
    }
}

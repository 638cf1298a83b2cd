// Stand-in for Paper's SwingAnimation item component (a plain value).
package io.papermc.paper.datacomponent.item;

public record SwingAnimation(Animation type, int duration) {
    public enum Animation {
        NONE, WHACK, STAB
    }

    public static Builder swingAnimation() {
        return new Builder();
    }

    public static final class Builder {
        private Animation type = Animation.WHACK;
        private int duration = 6;

        public Builder type(Animation value) { type = value; return this; }
        public Builder duration(int value) { duration = value; return this; }

        public SwingAnimation build() {
            return new SwingAnimation(type, duration);
        }
    }
}

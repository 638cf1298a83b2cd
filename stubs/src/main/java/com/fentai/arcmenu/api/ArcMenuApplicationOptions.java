// Stand-in for the ArcMenu plugin's API: how an application is shown.
package com.fentai.arcmenu.api;

public record ArcMenuApplicationOptions(boolean captureMouseScroll, boolean inheritCanvas, ArcMenuCanvas canvas) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean captureMouseScroll;
        private boolean inheritCanvas = true;
        private ArcMenuCanvas canvas;

        public Builder captureMouseScroll(boolean value) { captureMouseScroll = value; return this; }
        public Builder inheritCanvas(boolean value) { inheritCanvas = value; return this; }
        public Builder canvas(ArcMenuCanvas value) { canvas = value; return this; }

        public ArcMenuApplicationOptions build() {
            return new ArcMenuApplicationOptions(captureMouseScroll, inheritCanvas, canvas);
        }
    }
}

// Stand-in for Paper's (Bukkit) TextDisplay: a display of text with a background colour.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {
    public enum TextAlignment { CENTER, LEFT, RIGHT }

    private String text = "";
    private Color background = Color.fromARGB(0);
    private int lineWidth = 200;
    private byte opacity = -1;

    public TextDisplay(Location location) {
        super(location);
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Color getBackgroundColor() { return background; }
    public void setBackgroundColor(Color color) { this.background = color; }
    public int getLineWidth() { return lineWidth; }
    public void setLineWidth(int width) { this.lineWidth = width; }
    public void setTextOpacity(byte opacity) { this.opacity = opacity; }
    /**
     * These four setters are ignored here, while Paper changes how the text is drawn.
     */
    public void setAlignment(TextAlignment alignment) { }
    public void setShadowed(boolean shadowed) { }
    public void setDefaultBackground(boolean defaultBackground) { }
    public void setSeeThrough(boolean seeThrough) { }

    @Override
    public boolean isShown() {
        return !text.isBlank() && opacity != 0;
    }
}

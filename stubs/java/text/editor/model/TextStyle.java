// Stand-in for the MotionViews "Font" model (repackaged as text.editor.model, not served from a
// registry): colour, size (a fraction of the canvas width) and font family name of a text layer.
package text.editor.model;

import android.graphics.Color;

public class TextStyle {
    private static final float MIN_SIZE = 0.01f, MAX_SIZE = 1f;
    private int color = Color.BLACK;
    private float size = 0.075f;
    private String fontFamily;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getSize() { return size; }
    public void setSize(float size) { this.size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size)); }
    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }

    public void increaseSize(float delta) { setSize(size + delta); }
    public void decreaseSize(float delta) { setSize(size - delta); }
}

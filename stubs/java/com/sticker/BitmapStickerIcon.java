// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// a round icon drawn at one corner of the current sticker; touching it runs its StickerIconEvent.
package com.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Unlike the library's BitmapStickerIcon, which extends DrawableSticker and implements
 * StickerIconEvent, this stub is a plain class, so an icon cannot be passed where a Sticker is
 * expected.
 */
public class BitmapStickerIcon {
    public static final int LEFT_TOP = 0, RIGHT_TOP = 1, LEFT_BOTTOM = 2, RIGHT_BOTTOM = 3;

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;
    private float x, y, radius = 30f;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public int getPosition() { return gravity; }
    public StickerIconEvent getIconEvent() { return iconEvent; }
    public void setIconEvent(StickerIconEvent iconEvent) { this.iconEvent = iconEvent; }
    public float getX() { return x; }
    public float getY() { return y; }
    public void setRadius(float radius) { this.radius = radius; }

    void moveTo(float x, float y) { this.x = x; this.y = y; }

    boolean contains(float px, float py) {
        float dx = px - x, dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    void draw(Canvas canvas, Paint background) {
        canvas.drawCircle(x, y, radius, background);
        if (drawable != null) {
            int r = Math.round(radius * 0.7f);
            drawable.setBounds(Math.round(x) - r, Math.round(y) - r, Math.round(x) + r, Math.round(y) + r);
            drawable.draw(canvas);
        }
    }
}

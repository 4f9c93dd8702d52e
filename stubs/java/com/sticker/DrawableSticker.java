// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// a sticker showing a Drawable at its intrinsic size (or 200 px when it has none).
package com.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public Drawable getDrawable() { return drawable; }

    @Override public int getWidth() { int w = drawable.getIntrinsicWidth(); return w > 0 ? w : 200; }
    @Override public int getHeight() { int h = drawable.getIntrinsicHeight(); return h > 0 ? h : 200; }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}

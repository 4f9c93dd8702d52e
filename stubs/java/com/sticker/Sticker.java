// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// an item drawn by StickerView, placed by its own matrix.
package com.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class Sticker {
    protected final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;

    public abstract int getWidth();
    public abstract int getHeight();
    /** Draws the sticker through its matrix. */
    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() { return matrix; }
    public void setMatrix(Matrix m) { matrix.set(m); }
    public boolean isFlippedHorizontally() { return flippedHorizontally; }

    /** Mirrors the sticker about its own vertical centre line. */
    public void flipHorizontally() {
        matrix.preScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        flippedHorizontally = !flippedHorizontally;
    }

    /** Maps a point given in the sticker's own coordinates to view coordinates. */
    public PointF mapPoint(float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    public PointF getMappedCenter() { return mapPoint(getWidth() / 2f, getHeight() / 2f); }

    public RectF getMappedBounds() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        return r;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }
}

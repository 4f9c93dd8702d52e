// Stand-in for the MotionViews-Android MotionEntity (repackaged as com.motionviews.widget, not
// served from a registry): something drawn on a MotionView, placed by an EntityMatrix layer.
package com.motionviews.widget.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import text.editor.model.EntityMatrix;

public abstract class MotionEntity {
    protected final EntityMatrix layer;
    protected int canvasWidth, canvasHeight;
    private boolean selected;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected MotionEntity(EntityMatrix layer, int canvasWidth, int canvasHeight) {
        this.layer = layer != null ? layer : new EntityMatrix();
        this.canvasWidth = Math.max(1, canvasWidth);
        this.canvasHeight = Math.max(1, canvasHeight);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setColor(Color.WHITE);
    }

    /** Unscaled content width and height in canvas pixels. */
    public abstract int getWidth();
    public abstract int getHeight();

    /** Draws the content in its own unscaled coordinates (0..getWidth, 0..getHeight). */
    protected abstract void drawContent(Canvas canvas, Paint paint);

    public EntityMatrix getLayer() { return layer; }
    public void setIsSelected(boolean selected) { this.selected = selected; }

    /** The layer as a matrix: flip and scale, rotate about the centre, move to the layer position. */
    protected Matrix buildMatrix() {
        float s = layer.getScale(), w = getWidth(), h = getHeight();
        matrix.reset();
        if (layer.isFlipped()) matrix.postScale(-1f, 1f, w / 2f, h / 2f);
        matrix.postScale(s, s);
        matrix.postRotate(layer.getRotation(), w * s / 2f, h * s / 2f);
        matrix.postTranslate(layer.getX(), layer.getY());
        return matrix;
    }

    public PointF getAbsoluteCenter() {
        float s = layer.getScale();
        return new PointF(layer.getX() + getWidth() * s / 2f, layer.getY() + getHeight() * s / 2f);
    }

    public void moveCenterTo(PointF center) {
        PointF now = getAbsoluteCenter();
        layer.postTranslate(center.x - now.x, center.y - now.y);
    }

    public void moveToCanvasCenter() {
        moveCenterTo(new PointF(canvasWidth / 2f, canvasHeight / 2f));
    }

    public boolean pointInLayerRect(PointF point) {
        Matrix inverse = new Matrix();
        if (!buildMatrix().invert(inverse)) return false;
        float[] p = {point.x, point.y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(buildMatrix());
        drawContent(canvas, paint);
        if (selected) {
            borderPaint.setStrokeWidth(3f / Math.max(0.01f, layer.getScale()));
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
        canvas.restore();
    }
}

// Stand-in for the MotionViews-Android ImageEntity (repackaged, not served from a registry):
// a bitmap on the MotionView. At scale 1 the bitmap is fitted inside the canvas.
package com.motionviews.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import text.editor.model.EntityMatrix;

public class ImageEntity extends MotionEntity {
    private final Bitmap bitmap;
    private final int width, height;

    public ImageEntity(EntityMatrix layer, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
        int bw = Math.max(1, bitmap.getWidth()), bh = Math.max(1, bitmap.getHeight());
        float fit = Math.min(this.canvasWidth / (float) bw, this.canvasHeight / (float) bh);
        width = Math.max(1, Math.round(bw * fit));
        height = Math.max(1, Math.round(bh * fit));
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.scale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }
}

// Stand-in for the MotionViews-Android TextEntity (repackaged, not served from a registry): the
// text of a TextLayerData rendered with its TextStyle (colour, size as a fraction of the canvas
// width, family typeface from the FontProvider) into a bitmap that the MotionView draws.
package com.motionviews.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import text.editor.fonts.FontProvider;
import text.editor.model.TextLayerData;
import text.editor.model.TextStyle;

public class TextEntity extends MotionEntity {
    private final TextLayerData textLayer;
    private final FontProvider fontProvider;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public TextEntity(TextLayerData textLayer, int canvasWidth, int canvasHeight, FontProvider fontProvider) {
        super(textLayer != null ? textLayer : new TextLayerData(), canvasWidth, canvasHeight);
        this.textLayer = (TextLayerData) layer;
        this.fontProvider = fontProvider;
        render();
    }

    public TextLayerData getTextLayer() { return textLayer; }

    /** Renders the text again after its text or style changed; the centre stays where it was. */
    public void updateEntity() {
        android.graphics.PointF center = getAbsoluteCenter();
        render();
        moveCenterTo(center);
    }

    private void render() {
        TextStyle style = textLayer.getStyle();
        textPaint.setColor(style.getColor());
        textPaint.setTextSize(Math.max(1f, style.getSize() * canvasWidth));
        if (fontProvider != null) textPaint.setTypeface(fontProvider.getTypeface(style.getFontFamily()));
        String text = textLayer.getText();
        float widest = 0;
        for (String line : text.split("\n", -1)) widest = Math.max(widest, textPaint.measureText(line));
        int width = Math.max(1, Math.min((int) Math.ceil(widest), canvasWidth));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).setIncludePad(true).build();
        int height = Math.max(1, layout.getHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
    }

    @Override public int getWidth() { return bitmap.getWidth(); }
    @Override public int getHeight() { return bitmap.getHeight(); }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}

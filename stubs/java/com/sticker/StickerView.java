// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// a FrameLayout that draws its stickers over its children. Touching a sticker makes it current and
// a drag moves it; the current sticker shows a border and the icons, whose events act on it.
// setLocked(true) hides border and icons and ignores touches; setConstrained(true) keeps
// stickers inside the view.
package com.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final PointF downPoint = new PointF();
    private PointF downCenter;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked, constrained, dragging;

    public StickerView(Context context) { this(context, null); }

    public StickerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        iconPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    public void setIcons(List<BitmapStickerIcon> newIcons) {
        icons.clear();
        float radius = 14f * getResources().getDisplayMetrics().density;
        for (BitmapStickerIcon icon : newIcons) { icon.setRadius(radius); icons.add(icon); }
        invalidate();
    }

    public void setLocked(boolean locked) { this.locked = locked; invalidate(); }
    public void setConstrained(boolean constrained) { this.constrained = constrained; }

    /** Adds the sticker, fitted into half the view and centred, and makes it current. */
    public void addSticker(final Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> addSticker(sticker));
            return;
        }
        Matrix m = sticker.getMatrix();
        m.reset();
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        m.postScale(scale, scale);
        m.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public boolean removeCurrentSticker() {
        if (currentSticker == null) return false;
        stickers.remove(currentSticker);
        currentSticker = null;
        invalidate();
        return true;
    }

    public void flipCurrentSticker() {
        if (currentSticker == null) return;
        currentSticker.flipHorizontally();
        invalidate();
    }

    /** Scales and rotates the current sticker about its centre as the finger moves from the touch-down point. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null || downCenter == null) return;
        float oldDx = downPoint.x - downCenter.x, oldDy = downPoint.y - downCenter.y;
        float newDx = event.getX() - downCenter.x, newDy = event.getY() - downCenter.y;
        float oldDist = (float) Math.hypot(oldDx, oldDy);
        if (oldDist < 1f) return;
        float scale = (float) Math.hypot(newDx, newDy) / oldDist;
        float degrees = (float) Math.toDegrees(Math.atan2(newDy, newDx) - Math.atan2(oldDy, oldDx));
        Matrix m = new Matrix(downMatrix);
        m.postScale(scale, scale, downCenter.x, downCenter.y);
        m.postRotate(degrees, downCenter.x, downCenter.y);
        currentSticker.setMatrix(m);
        constrain(currentSticker);
        invalidate();
    }

    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private void placeIcons() {
        if (currentSticker == null) return;
        Sticker s = currentSticker;
        float w = s.getWidth(), h = s.getHeight();
        for (BitmapStickerIcon icon : icons) {
            int g = icon.getPosition();
            boolean right = g == BitmapStickerIcon.RIGHT_TOP || g == BitmapStickerIcon.RIGHT_BOTTOM;
            // A flipped sticker's matrix mirrors its own x axis; keep icons on the on-screen side.
            if (s.isFlippedHorizontally()) right = !right;
            PointF p = s.mapPoint(right ? w : 0, g == BitmapStickerIcon.LEFT_BOTTOM || g == BitmapStickerIcon.RIGHT_BOTTOM ? h : 0);
            icon.moveTo(p.x, p.y);
        }
    }

    /** Moves the sticker back inside the view (its centre, when it is larger than the view). */
    private void constrain(Sticker sticker) {
        if (!constrained || getWidth() == 0 || getHeight() == 0) return;
        RectF b = sticker.getMappedBounds();
        float dx = shift(b.left, b.right, getWidth()), dy = shift(b.top, b.bottom, getHeight());
        if (dx != 0 || dy != 0) sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float shift(float lo, float hi, float size) {
        if (hi - lo > size) {
            float c = (lo + hi) / 2f;
            return c < 0 ? -c : (c > size ? size - c : 0);
        }
        return lo < 0 ? -lo : (hi > size ? size - hi : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked || ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        return hitIcon(ev.getX(), ev.getY()) != null || findStickerAt(ev.getX(), ev.getY()) != null;
    }

    private BitmapStickerIcon hitIcon(float x, float y) {
        if (currentSticker == null) return null;
        placeIcons();
        for (BitmapStickerIcon icon : icons) if (icon.contains(x, y)) return icon;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                currentIcon = hitIcon(event.getX(), event.getY());
                if (currentIcon == null) {
                    currentSticker = findStickerAt(event.getX(), event.getY());
                    dragging = currentSticker != null;
                }
                invalidate();
                if (currentSticker == null) return false;
                downMatrix.set(currentSticker.getMatrix());
                downCenter = currentSticker.getMappedCenter();
                if (currentIcon != null && currentIcon.getIconEvent() != null) currentIcon.getIconEvent().onActionDown(this, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) currentIcon.getIconEvent().onActionMove(this, event);
                } else if (dragging && currentSticker != null) {
                    Matrix m = new Matrix(downMatrix);
                    m.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                    currentSticker.setMatrix(m);
                    constrain(currentSticker);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null && currentIcon.getIconEvent() != null) currentIcon.getIconEvent().onActionUp(this, event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                currentIcon = null;
                dragging = false;
                invalidate();
                return true;
            // Extra pointers are ignored in this stub, unlike the library's StickerView, which
            // scales and rotates the current sticker with a two-finger pinch.
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (locked || currentSticker == null) return;
        Sticker s = currentSticker;
        float w = s.getWidth(), h = s.getHeight();
        PointF a = s.mapPoint(0, 0), b = s.mapPoint(w, 0), c = s.mapPoint(w, h), d = s.mapPoint(0, h);
        canvas.drawLine(a.x, a.y, b.x, b.y, borderPaint);
        canvas.drawLine(b.x, b.y, c.x, c.y, borderPaint);
        canvas.drawLine(c.x, c.y, d.x, d.y, borderPaint);
        canvas.drawLine(d.x, d.y, a.x, a.y, borderPaint);
        placeIcons();
        for (BitmapStickerIcon icon : icons) icon.draw(canvas, iconPaint);
    }
}

// Stand-in for the MotionViews-Android MotionView (repackaged as com.motionviews.widget, not served
// from a registry): a FrameLayout that draws its entities over its children. A tap selects the
// entity under the finger (or none) and reports it; a double tap reports the entity; a drag moves it.
package com.motionviews.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.motionviews.widget.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

public class MotionView extends FrameLayout {

    public interface MotionViewCallback {
        void onEntitySelected(MotionEntity entity);
        void onEntityDoubleTap(MotionEntity entity);
    }

    private final List<MotionEntity> entities = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private MotionEntity selectedEntity;
    private MotionEntity dragEntity;
    private MotionViewCallback callback;
    private final GestureDetector gestures;

    public MotionView(Context context) { this(context, null); }

    public MotionView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // This stub recognises only taps, double taps and one-finger drags, unlike the library's
        // MotionView, which also scales and rotates the selected entity with two-finger pinch and
        // rotate gestures.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                dragEntity = findEntityAt(e.getX(), e.getY());
                // Touches on empty canvas pass to views below, unless a tap there must unselect.
                return dragEntity != null || selectedEntity != null;
            }
            @Override public boolean onSingleTapUp(MotionEvent e) {
                selectEntity(findEntityAt(e.getX(), e.getY()), true);
                return true;
            }
            @Override public boolean onDoubleTap(MotionEvent e) {
                MotionEntity hit = findEntityAt(e.getX(), e.getY());
                if (hit != null && callback != null) callback.onEntityDoubleTap(hit);
                return true;
            }
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (dragEntity == null) return false;
                if (dragEntity != selectedEntity) selectEntity(dragEntity, true);
                dragEntity.getLayer().postTranslate(-dx, -dy);
                invalidate();
                return true;
            }
        });
    }

    public void setMotionViewCallback(MotionViewCallback callback) { this.callback = callback; }

    /** The live list of entities, bottom first. */
    public List<MotionEntity> getEntities() { return entities; }

    public MotionEntity getSelectedEntity() { return selectedEntity; }

    /** Adds the entity centred on the canvas. */
    public void addEntity(MotionEntity entity) {
        if (entity == null) return;
        entity.moveToCanvasCenter();
        entities.add(entity);
        invalidate();
    }

    /** Adds the entity with its top-left corner at (x, y) canvas pixels and the given layer scale. */
    public void addEntityAt(MotionEntity entity, float x, float y, float scale) {
        if (entity == null) return;
        entity.getLayer().setScale(scale);
        entity.getLayer().setX(x);
        entity.getLayer().setY(y);
        entities.add(entity);
        invalidate();
    }

    public void unselectEntity() {
        if (selectedEntity != null) selectedEntity.setIsSelected(false);
        selectedEntity = null;
        invalidate();
    }

    private void selectEntity(MotionEntity entity, boolean notify) {
        if (selectedEntity != null) selectedEntity.setIsSelected(false);
        selectedEntity = entity;
        if (entity != null) entity.setIsSelected(true);
        invalidate();
        if (notify && callback != null) callback.onEntitySelected(entity);
    }

    private MotionEntity findEntityAt(float x, float y) {
        PointF p = new PointF(x, y);
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).pointInLayerRect(p)) return entities.get(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && findEntityAt(ev.getX(), ev.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) dragEntity = null;
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (MotionEntity entity : entities) entity.draw(canvas, paint);
    }
}

// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, not served from a registry):
// a horizontal RecyclerView that snaps the nearest item to the centre and lets an item transformer
// (ScaleTransformer: max scale at the centre, min scale one item away) change items as they scroll.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

/**
 * Horizontal list whose current item sits in the middle. The side padding is kept at
 * (width - item width) / 2 (with clipToPadding off), so the first and last items can be centred
 * and scrollToPosition(p) puts item p in the middle. After each layout and scroll every child gets
 * transformItem(child, position), position being the child's distance from the centre in item
 * widths, clamped to [-1, 1] (0 = centred).
 */
public class DiscreteScrollView extends RecyclerView {
    private DiscreteScrollItemTransformer itemTransformer;
    private int requestedPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        super(context);
        init(context);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyItemTransform();
    }

    /** Puts the item at adapterPosition in the middle, without animation. */
    @Override
    public void scrollToPosition(int adapterPosition) {
        requestedPosition = adapterPosition;
        super.scrollToPosition(adapterPosition);
        // Align the item's start with the side padding (= centred), even if it is already visible.
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(adapterPosition, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateSidePadding();
        applyItemTransform();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Once the user drags, the item to keep centred is the one under the centre.
        if (state == SCROLL_STATE_DRAGGING) requestedPosition = NO_POSITION;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransform();
    }

    private void updateSidePadding() {
        if (getChildCount() == 0 || getWidth() == 0) return;
        int itemWidth = getLayoutManager().getDecoratedMeasuredWidth(getChildAt(0));
        final int side = Math.max(0, (getWidth() - itemWidth) / 2);
        if (side == getPaddingLeft() && side == getPaddingRight()) return;
        View centreChild = findCentreChild();
        final int keep = requestedPosition != NO_POSITION ? requestedPosition
                : (centreChild == null ? NO_POSITION : getChildAdapterPosition(centreChild));
        // Changing padding asks for a layout; do it after this layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                setPadding(side, getPaddingTop(), side, getPaddingBottom());
                if (keep != NO_POSITION) scrollToPosition(keep);
            }
        });
    }

    private View findCentreChild() {
        View best = null;
        float centre = getWidth() / 2f;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void applyItemTransform() {
        if (itemTransformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getWidth();
            float position = 0f;
            if (width > 0) {
                position = ((child.getLeft() + child.getRight()) / 2f - centre) / width;
                position = Math.max(-1f, Math.min(1f, position));
            }
            itemTransformer.transformItem(child, position);
        }
    }
}

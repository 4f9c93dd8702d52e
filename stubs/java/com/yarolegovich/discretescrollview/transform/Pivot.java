// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, not served from a registry):
// a horizontal RecyclerView that snaps the nearest item to the centre and lets an item transformer
// (ScaleTransformer: max scale at the centre, min scale one item away) change items as they scroll.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** Point on one axis of an item about which it is scaled. */
public class Pivot {
    private static final int AXIS_X = 0;
    private static final int AXIS_Y = 1;

    private final int axis;
    /** Pivot as a fraction of the item's width (X) or height (Y). */
    private final float fraction;

    private Pivot(int axis, float fraction) {
        this.axis = axis;
        this.fraction = fraction;
    }

    public void setOn(View view) {
        if (axis == AXIS_X) {
            view.setPivotX(view.getWidth() * fraction);
        } else {
            view.setPivotY(view.getHeight() * fraction);
        }
    }

    public enum X {
        CENTER;

        public Pivot create() {
            return new Pivot(AXIS_X, 0.5f);
        }
    }

    public enum Y {
        CENTER;

        public Pivot create() {
            return new Pivot(AXIS_Y, 0.5f);
        }
    }
}

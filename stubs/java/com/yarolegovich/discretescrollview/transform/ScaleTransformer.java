// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, not served from a registry):
// a horizontal RecyclerView that snaps the nearest item to the centre and lets an item transformer
// (ScaleTransformer: max scale at the centre, min scale one item away) change items as they scroll.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Scales an item by its distance from the centre: maxScale when centred, falling linearly to
 * minScale one item width away, about the chosen pivot. Defaults: max 1, min 0.8, pivot centre.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private Pivot pivotX;
    private Pivot pivotY;
    private float maxScale;
    private float minScale;

    private ScaleTransformer() {
    }

    @Override
    public void transformItem(View item, float position) {
        pivotX.setOn(item);
        pivotY.setOn(item);
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private Pivot pivotX = Pivot.X.CENTER.create();
        private Pivot pivotY = Pivot.Y.CENTER.create();
        private float maxScale = 1f;
        private float minScale = 0.8f;

        public Builder() {
        }

        public Builder setMaxScale(float scale) {
            maxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            minScale = scale;
            return this;
        }

        public Builder setPivotX(Pivot.X pivot) {
            pivotX = pivot.create();
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            pivotY = pivot.create();
            return this;
        }

        public ScaleTransformer build() {
            ScaleTransformer t = new ScaleTransformer();
            t.pivotX = pivotX;
            t.pivotY = pivotY;
            t.maxScale = maxScale;
            t.minScale = minScale;
            return t;
        }
    }
}

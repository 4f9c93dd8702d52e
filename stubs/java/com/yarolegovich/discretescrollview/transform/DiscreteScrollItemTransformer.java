// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, not served from a registry):
// a horizontal RecyclerView that snaps the nearest item to the centre and lets an item transformer
// (ScaleTransformer: max scale at the centre, min scale one item away) change items as they scroll.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the item's distance from the centre in item widths, -1 (left) .. 0 .. 1 (right). */
    void transformItem(View item, float position);
}

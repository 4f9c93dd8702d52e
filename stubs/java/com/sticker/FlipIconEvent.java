// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// the icon that flips the current sticker horizontally.
package com.sticker;

import android.view.MotionEvent;

public class FlipIconEvent implements StickerIconEvent {
    @Override public void onActionDown(StickerView view, MotionEvent event) { }
    @Override public void onActionMove(StickerView view, MotionEvent event) { }
    @Override public void onActionUp(StickerView view, MotionEvent event) { view.flipCurrentSticker(); }
}

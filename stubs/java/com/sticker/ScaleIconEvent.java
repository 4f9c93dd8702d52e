// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// the icon that, dragged, scales and rotates the current sticker about its centre.
package com.sticker;

import android.view.MotionEvent;

public class ScaleIconEvent implements StickerIconEvent {
    @Override public void onActionDown(StickerView view, MotionEvent event) { }
    @Override public void onActionMove(StickerView view, MotionEvent event) { view.zoomAndRotateCurrentSticker(event); }
    @Override public void onActionUp(StickerView view, MotionEvent event) { }
}

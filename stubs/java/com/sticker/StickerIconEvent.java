// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// what a BitmapStickerIcon does to the StickerView's current sticker when touched.
package com.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView view, MotionEvent event);
    void onActionMove(StickerView view, MotionEvent event);
    void onActionUp(StickerView view, MotionEvent event);
}

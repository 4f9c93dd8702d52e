// Stand-in for the StickerView library (repackaged as com.sticker, not served from a registry):
// the icon that deletes the current sticker.
package com.sticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {
    @Override public void onActionDown(StickerView view, MotionEvent event) { }
    @Override public void onActionMove(StickerView view, MotionEvent event) { }
    @Override public void onActionUp(StickerView view, MotionEvent event) { view.removeCurrentSticker(); }
}

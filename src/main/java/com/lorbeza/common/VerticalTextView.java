/*
 * Draws a TextView's text turned by 90 degrees so it reads down or up a narrow strip. onMeasure
 * lets the normal TextView measure with the width and height specs swapped, then swaps the result
 * back. onDraw rotates the canvas before drawing the text layout, so the text is laid out as if
 * horizontal. The reading direction is fixed once in the constructor from the XML gravity, and the
 * typeface is always the bundled Manrope SemiBold asset.
 */
package com.lorbeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {
        /**
         * Set only in the constructor: true draws the text turned clockwise, reading top to
         * bottom; false turns it counter-clockwise, reading bottom to top.
         */
        final boolean topDown;
        public VerticalTextView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            final int gravity = getGravity();
            // Bottom vertical gravity selects bottom-to-top reading (topDown false), and is then
            // replaced by TOP while keeping the horizontal bits. Any other gravity reads
            // top-to-bottom.
            if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
                topDown = false;
            } else {
                topDown = true;
            }
            applyFontFromAttrs(context, attrs);
        }

        private void applyFontFromAttrs(Context context, AttributeSet attrs) {
            // Reads the raw android:textStyle int, which is 0 (normal) when absent; attrs must not
            // be null, or this call throws.
            int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
            Typeface typeface = createTypeface(context, textStyle);
            setTypeface(typeface);
        }

        private Typeface createTypeface(Context context, int textStyle) {
            // Every branch loads the same asset, so textStyle does not change the font; the file
            // is read from assets on each construction.
            switch (textStyle) {
                case Typeface.NORMAL:
                    return Typeface.createFromAsset(context.getAssets(), "fonts/ManropeSemiBold.ttf");
                case Typeface.BOLD:
                    return Typeface.createFromAsset(context.getAssets(), "fonts/ManropeSemiBold.ttf");
                default:
                    return Typeface.createFromAsset(context.getAssets(), "fonts/ManropeSemiBold.ttf");
            }
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            final TextPaint textPaint = getPaint();
            textPaint.setColor(getCurrentTextColor());
            textPaint.drawableState = getDrawableState();
            canvas.save();
            if (topDown) {
                // Shifting right by the width first means that, after the 90-degree turn, the
                // text's origin lands back inside the view's bounds.
                canvas.translate(getWidth(), 0);
                canvas.rotate(90);
            } else {
                canvas.translate(0, getHeight());
                canvas.rotate(-90);
            }
            // Applied after rotation, so the paddings act along the rotated axes; when reading
            // downward, the left padding spaces the text from the top edge.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // With the specs swapped, TextView lays out its lines against the view's height.
            // Swapping the measured size back gives the rotated footprint, e.g. text measured as
            // 200 wide by 40 tall makes the view 40 wide and 200 tall.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
}

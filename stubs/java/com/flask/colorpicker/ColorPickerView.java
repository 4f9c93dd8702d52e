// Stand-in for the QuadFlask colour picker (com.flask.colorpicker, not served from a registry): a
// dialog with a grid of colour swatches that starts at the initial colour; tapping a swatch selects
// it, and the positive button hands the selected colour to its listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A density x density grid of swatches (each a child View, clickable). Row 0 starts with the
 * initial colour, followed by density-1 other hues spread evenly round the colour circle at the
 * same brightness; each lower row is one step further towards black (or towards white when the
 * initial colour is dark). The initial colour starts selected; the selected swatch has a
 * thick outline. CIRCLE draws round swatches, FLOWER square ones.
 */
public class ColorPickerView extends GridLayout {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final List<View> swatches = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int selectedIndex;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setRenderer(WHEEL_TYPE type) {
        wheelType = type;
    }

    /** Rebuilds the swatches for this initial colour and density; the initial colour is selected. */
    public void setInitialColor(int initialColor, int density) {
        int n = Math.max(2, density);
        removeAllViews();
        swatches.clear();
        colors.clear();
        setColumnCount(n);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        int alpha = Color.alpha(initialColor);
        float towards = hsv[2] > 0.5f ? 0f : 1f;
        for (int row = 0; row < n; row++) {
            float value = hsv[2] + (towards - hsv[2]) * row / n;
            for (int col = 0; col < n; col++) {
                int color;
                if (row == 0 && col == 0) {
                    color = initialColor;
                } else {
                    float hue = (hsv[0] + 360f * col / n) % 360f;
                    float saturation = col == 0 ? hsv[1] : Math.max(hsv[1], 0.6f);
                    color = Color.HSVToColor(alpha, new float[]{hue, saturation, value});
                }
                addSwatch(color);
            }
        }
        select(0, false);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return colors.isEmpty() ? 0 : colors.get(selectedIndex);
    }

    private void addSwatch(int color) {
        final int index = swatches.size();
        View swatch = new View(getContext());
        int size = dp(36);
        int margin = dp(4);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size;
        lp.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(lp);
        swatch.setContentDescription(String.format("#%08X", color));
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index, true);
            }
        });
        swatches.add(swatch);
        colors.add(color);
        addView(swatch);
    }

    private void select(int index, boolean notify) {
        selectedIndex = index;
        for (int i = 0; i < swatches.size(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(wheelType == WHEEL_TYPE.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            d.setColor(colors.get(i));
            boolean selected = i == index;
            d.setStroke(selected ? dp(3) : dp(1), selected ? Color.BLACK : Color.LTGRAY);
            swatches.get(i).setBackground(d);
            swatches.get(i).setSelected(selected);
        }
        if (notify) {
            int color = colors.get(index);
            for (OnColorSelectedListener l : listeners) l.onColorSelected(color);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

// Stand-in for the QuadFlask colour picker (com.flask.colorpicker, not served from a registry): a
// dialog with a grid of colour swatches that starts at the initial colour; tapping a swatch selects
// it, and the positive button hands the selected colour to its listener.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

// Stand-in for the QuadFlask colour picker (com.flask.colorpicker, not served from a registry): a
// dialog with a grid of colour swatches that starts at the initial colour; tapping a swatch selects
// it, and the positive button hands the selected colour to its listener.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** allColors holds the selected colour (this stand-in keeps no other colour slots). */
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}

// Stand-in for the colorpicker library (com.flask.colorpicker), written for this app.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /**
     * lastSelectedColor is the colour chosen when OK was pressed; allColors holds every colour
     * the dialog offered, in display order.
     */
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}

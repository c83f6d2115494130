// Stand-in for the colorpicker library (com.flask.colorpicker), written for this app.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    /**
     * Called each time the user taps a colour in the dialog, before OK or Cancel.
     */
    void onColorSelected(int selectedColor);
}

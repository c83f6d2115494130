// Stand-in for the colorpicker library (com.flask.colorpicker), written for this app.
// Here it only carries the wheel type names that ColorPickerDialogBuilder accepts.
package com.flask.colorpicker;

public final class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private ColorPickerView() {
    }
}

// Stand-in for the colorpicker library (com.flask.colorpicker), written for this app.
// The dialog offers `density` swatches whose hues are spread evenly from the initial colour's hue.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private static final int COLUMNS = 6;
    private static final int SWATCH_DP = 36;
    private static final int MARGIN_DP = 4;

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 8;
    private int colorEditTextColor = Color.BLACK;
    private OnColorSelectedListener onColorSelectedListener;
    private int positiveTextRes;
    private ColorPickerClickListener positiveListener;
    private int negativeTextRes;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * Accepted for compatibility; every wheel type gives the same swatch layout here.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /**
     * Number of swatches offered; values below 1 count as 1.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = Math.max(1, density);
        return this;
    }

    /**
     * Text colour of the label that shows the chosen colour as #AARRGGBB.
     */
    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        this.colorEditTextColor = color;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textRes, ColorPickerClickListener listener) {
        this.positiveTextRes = textRes;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        this.negativeTextRes = textRes;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Each dialog keeps its own selection, which starts at the initial colour.
     */
    public AlertDialog build() {
        final Integer[] colors = new Integer[density];
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        int alpha = Color.alpha(initialColor);
        float startHue = hsv[0];
        colors[0] = initialColor;
        // Only the hue changes from swatch to swatch in this stub, so every colour offered keeps
        // the initial colour's saturation, value and alpha, unlike the library's wheel, where
        // distance from the centre also changes saturation.
        for (int i = 1; i < density; i++) {
            hsv[0] = (startHue + i * 360f / density) % 360f;
            colors[i] = Color.HSVToColor(alpha, hsv);
        }

        final float dp = context.getResources().getDisplayMetrics().density;
        int margin = Math.round(MARGIN_DP * dp);
        int size = Math.round(SWATCH_DP * dp);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * dp);
        content.setPadding(padding, padding, padding, 0);

        final TextView label = new TextView(context);
        label.setTextColor(colorEditTextColor);
        label.setGravity(Gravity.CENTER);

        final OnColorSelectedListener selectedListener = onColorSelectedListener;
        final ColorPickerClickListener okListener = positiveListener;
        final int[] chosen = {initialColor};
        final View[] swatches = new View[density];
        LinearLayout row = null;
        for (int i = 0; i < density; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                content.addView(row);
            }
            final int index = i;
            View swatch = new View(context);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosen[0] = colors[index];
                    showChoice(swatches, colors, index, label, dp);
                    if (selectedListener != null) {
                        selectedListener.onColorSelected(chosen[0]);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches[i] = swatch;
        }
        content.addView(label);
        showChoice(swatches, colors, 0, label, dp);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveTextRes != 0) {
            builder.setPositiveButton(positiveTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okListener != null) {
                        okListener.onClick(dialog, chosen[0], colors);
                    }
                }
            });
        }
        if (negativeTextRes != 0) {
            builder.setNegativeButton(negativeTextRes, negativeListener);
        }
        return builder.create();
    }

    /**
     * Paints every swatch as a filled circle, rings the selected one and writes its code into
     * the label.
     */
    private static void showChoice(View[] swatches, Integer[] colors, int selected, TextView label, float dp) {
        for (int i = 0; i < swatches.length; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colors[i]);
            if (i == selected) {
                circle.setStroke(Math.round(3 * dp), Color.DKGRAY);
            }
            swatches[i].setBackground(circle);
            swatches[i].setSelected(i == selected);
        }
        label.setText(String.format("#%08X", colors[selected]));
    }
}

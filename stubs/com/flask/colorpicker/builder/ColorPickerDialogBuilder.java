// Stand-in for the colour picker library's com.flask.colorpicker.builder.ColorPickerDialogBuilder.
// It builds a framework AlertDialog holding the swatch grid (ColorPickerView): one grid for every
// wheel type, density hues per row, the positive button gets the chosen colour, and the colour edit
// text colour is that of the hex text and of the selection mark. The four show options switch
// parts of the original dialog (sliders, colour edit, preview) that this grid does not have or
// always shows, so they change nothing.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 8;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;
    private String okText;
    private ColorPickerClickListener okListener;
    private String cancelText;
    private DialogInterface.OnClickListener cancelListener;
    private int textColor = Color.DKGRAY;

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

    /** Wheel type: the swatch grid has one layout for every type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        this.changedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean option) {
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean option) {
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean option) {
        return this;
    }

    public ColorPickerDialogBuilder showColorPreview(boolean option) {
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView grid = new ColorPickerView(context, density, initialColor, textColor);
        grid.setPicked(new ColorPickerView.Picked() {
            @Override
            public void onPicked(int color) {
                if (changedListener != null) {
                    changedListener.onColorChanged(color);
                }
                if (selectedListener != null) {
                    selectedListener.onColorSelected(color);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(grid);
        if (okText != null) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okListener != null) {
                        int color = grid.getSelectedColor();
                        okListener.onClick(dialog, color, new Integer[]{color});
                    }
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        return builder.create();
    }
}

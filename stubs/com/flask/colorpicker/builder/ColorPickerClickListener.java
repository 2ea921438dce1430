// Stand-in for the colour picker library's com.flask.colorpicker.builder.ColorPickerClickListener:
// the picker dialog's OK button, with the chosen colour and the colours the dialog offered for it
// (never null; the chosen one first).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

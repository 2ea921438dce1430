// Stand-in for the colour picker library's ColorPickerClickListener, called by the app under its
// short name com.d.a.a.a: the picker dialog's OK button, with the chosen colour and the colours
// the dialog offered for it (never null; the chosen one first).
package com.d.a.a;

import android.content.DialogInterface;

public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

// Stand-in for the colour picker library's com.flask.colorpicker.OnColorSelectedListener: told the
// colour the user settles on in the picker (each tap).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

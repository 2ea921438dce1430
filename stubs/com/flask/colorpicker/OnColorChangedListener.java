// Stand-in for the colour picker library's com.flask.colorpicker.OnColorChangedListener: told each
// colour the user taps in the picker.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}

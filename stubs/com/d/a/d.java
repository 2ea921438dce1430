// Stand-in for the colour picker library's OnColorChangedListener, called by the app under its
// short name com.d.a.d: told each colour the user taps in the picker.
package com.d.a;

public interface d {
    void a(int selectedColor);
}

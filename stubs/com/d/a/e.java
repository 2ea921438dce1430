// Stand-in for the colour picker library's OnColorSelectedListener, called by the app under its
// short name com.d.a.e: told the colour the user settles on in the picker (each tap).
package com.d.a;

public interface e {
    void a(int selectedColor);
}

// Stand-in for the colour picker library's ColorPickerDialogBuilder, called by the app under its
// short name com.d.a.a.b (the package com.d.a.a also holds the OK listener a). It builds a
// framework AlertDialog holding the swatch grid (com.d.a.c_2): a(String) title, a(int) initial
// colour, a(c_2.a) wheel type (one grid for all), b(int) density (hues per row), a(d)/a(e) colour listeners,
// a(String, a) the OK button (gets the chosen colour), a(String, OnClickListener) the cancel
// button, c(int) the colour of the hex text and of the selection mark, a() builds the dialog.
// The four boolean options a/b/c/d(boolean) switch parts of the original dialog (sliders, colour
// edit, preview) that this grid does not have, so they change nothing.
package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

public class b {

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 8;
    private d changedListener;
    private e selectedListener;
    private String okText;
    private a okListener;
    private String cancelText;
    private DialogInterface.OnClickListener cancelListener;
    private int textColor = Color.DKGRAY;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        this.title = title;
        return this;
    }

    public b a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Wheel type: the swatch grid has one layout for every type. */
    public b a(c_2.a wheelType) {
        return this;
    }

    public b b(int density) {
        this.density = density;
        return this;
    }

    public b a(d listener) {
        this.changedListener = listener;
        return this;
    }

    public b a(e listener) {
        this.selectedListener = listener;
        return this;
    }

    public b a(String text, a listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public b a(boolean option) {
        return this;
    }

    public b b(boolean option) {
        return this;
    }

    public b c(boolean option) {
        return this;
    }

    public b d(boolean option) {
        return this;
    }

    public b c(int color) {
        this.textColor = color;
        return this;
    }

    public AlertDialog a() {
        final c_2 grid = new c_2(context, density, initialColor, textColor);
        grid.setPicked(new c_2.Picked() {
            @Override
            public void onPicked(int color) {
                if (changedListener != null) {
                    changedListener.a(color);
                }
                if (selectedListener != null) {
                    selectedListener.a(color);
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
                        okListener.a(dialog, color, new Integer[]{color});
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

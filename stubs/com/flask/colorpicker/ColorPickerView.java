// Stand-in for the colour picker library's com.flask.colorpicker.ColorPickerView (the app names
// only its WHEEL_TYPE FLOWER). Here it is a grid of colour
// swatches: density hues across, in five shades each, plus a row of greys; a tap selects the
// swatch's colour, marks it, shows the colour and its hex code above the grid, and tells the
// listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        FLOWER
    }

    /** Told each colour picked from the grid. */
    public interface Picked {
        void onPicked(int color);
    }

    private static final float[][] SHADES = {{0.3f, 1f}, {0.6f, 1f}, {1f, 1f}, {1f, 0.7f}, {1f, 0.45f}};

    private final ArrayList<View> swatches = new ArrayList<>();
    private final View preview;
    private final TextView hexText;
    private final int markColor;
    private final int swatchSize;
    private int selectedColor;
    private Picked picked;

    public ColorPickerView(Context context, int density, int initialColor, int textColor) {
        super(context);
        setOrientation(VERTICAL);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * dp);
        setPadding(pad, pad, pad, pad);
        this.swatchSize = Math.round(26 * dp);
        this.markColor = textColor;
        this.selectedColor = initialColor;

        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        preview = new View(context);
        head.addView(preview, new LayoutParams(Math.round(40 * dp), swatchSize));
        hexText = new TextView(context);
        hexText.setTextColor(textColor);
        hexText.setPadding(pad, 0, 0, 0);
        head.addView(hexText);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int columns = Math.max(2, Math.min(density, 12));
        for (float[] shade : SHADES) {
            LinearLayout row = newRow();
            for (int i = 0; i < columns; i++) {
                addSwatch(row, Color.HSVToColor(new float[]{360f * i / columns, shade[0], shade[1]}));
            }
        }
        LinearLayout greys = newRow();
        for (int i = 0; i < columns; i++) {
            int v = Math.round(255f * (columns - 1 - i) / (columns - 1));
            addSwatch(greys, Color.rgb(v, v, v));
        }
        showSelection();
    }

    public void setPicked(Picked picked) {
        this.picked = picked;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addSwatch(LinearLayout row, final int color) {
        View swatch = new View(getContext());
        swatch.setTag(color);
        swatch.setContentDescription(hex(color));
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = color;
                showSelection();
                if (picked != null) {
                    picked.onPicked(color);
                }
            }
        });
        LayoutParams lp = new LayoutParams(swatchSize, swatchSize);
        int gap = swatchSize / 10;
        lp.setMargins(gap, gap, gap, gap);
        row.addView(swatch, lp);
        swatches.add(swatch);
    }

    private void showSelection() {
        float dp = getResources().getDisplayMetrics().density;
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke(Math.round((color == selectedColor ? 3 : 1) * dp),
                    color == selectedColor ? markColor : Color.LTGRAY);
            swatch.setBackground(shape);
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(selectedColor);
        shape.setStroke(Math.round(dp), Color.LTGRAY);
        preview.setBackground(shape);
        hexText.setText(hex(selectedColor));
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}

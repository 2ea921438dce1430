/*
 * Backs a list-style widget with color swatches. Each ParamValue's value string is parsed as a
 * color for the swatch background, and its enabled flag shows or hides a selection mark. Rows are
 * recycled with a ColorHolder kept in each row's tag. setItems replaces the whole contents and
 * redraws every row.
 */
package com.dallatro.filters.forselfies.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.model.ParamValue;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {

    /**
     * Stored as the row's tag so a recycled row can reuse its two image views without looking them
     * up again.
     */
    public class ColorHolder {

        ImageView colorView;
        ImageView selectedView;
    }

    private Activity activity;
    private String tag = getClass().getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<ParamValue> items = new ArrayList<>();

    public ColorAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public ParamValue getEntry(int position) {
        return items.get(position);
    }


    /**
     * Items are copied into the adapter's own list. A null argument makes addAll throw after
     * clear, which leaves the adapter empty. notifyDataSetChanged runs either way.
     */
    public void setItems(ArrayList<ParamValue> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            Logger.log(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getEntry(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so they do not follow an entry across setItems calls.
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View view, android.view.ViewGroup parent) {
        final ColorHolder holder;

        if (view == null) {
            // A null root means the root layout params in row_item_color are ignored, which is why
            // the InflateParams lint warning is suppressed.
            view = inflater.inflate(R.layout.row_item_color, null);

            holder = new ColorHolder();

            holder.colorView = (ImageView) view.findViewById(R.id.iv_color);
            holder.selectedView = (ImageView) view.findViewById(R.id.iv_selected);

            view.setTag(holder);
        } else {
            holder = (ColorHolder) view.getTag();
        }

        try {
            // Color.parseColor accepts forms such as "#FF0000" or "#80FF0000". An unparseable
            // value throws, which skips the selection-mark update below, and the exception is
            // logged.
            holder.colorView.setBackgroundColor(Color.parseColor(items.get(pos).value));

            if (items.get(pos).enabled) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.log(e);
        }

        return view;
    }

}

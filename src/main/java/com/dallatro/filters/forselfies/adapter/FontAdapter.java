/*
 * Offers font choices in a list-style widget by drawing the sample "Aa" in each TaggedFlag's
 * typeface. The typeface is loaded from the asset path held in the flag's tag field. A mark is
 * shown when the flag's visible field is set. Rows are recycled through a FontHolder kept in each
 * view's tag, and setFonts replaces the whole list and redraws it.
 */
package com.dallatro.filters.forselfies.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.model.TaggedFlag;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {

    public class FontHolder {

        TextView label;
        ImageView selectedMark;
    }

    private Activity activity;
    private String tag = getClass().getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<TaggedFlag> fonts = new ArrayList<>();


    public FontAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public TaggedFlag getFont(int position) {
        return fonts.get(position);
    }


    /**
     * Fonts are copied into the adapter's own list. A null argument throws after clear, which
     * leaves the list empty, and notifyDataSetChanged still runs.
     */
    public void setFonts(ArrayList<TaggedFlag> items) {
        try {
            this.fonts.clear();
            this.fonts.addAll(items);
        } catch (Exception e) {
            Logger.log(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return getFont(position);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so they do not follow a font across setFonts calls.
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View view, android.view.ViewGroup parent) {
        final FontHolder holder;

        if (view == null) {
            // With a null root, the root layout params in row_item_text are ignored. The lint
            // warning about this is suppressed.
            view = inflater.inflate(R.layout.row_item_text, null);

            holder = new FontHolder();

            holder.label = (TextView) view.findViewById(R.id.txt_font_style);
            holder.selectedMark = (ImageView) view.findViewById(R.id.iv_selected);

            view.setTag(holder);
        }else{
            holder = (FontHolder)view.getTag();
        }

        try {
            holder.label.setText("Aa");
            // createFromAsset reads the font file on every getView call for this row. If the file
            // is missing or unreadable, it throws and the exception is logged. The label then
            // keeps whatever typeface it already had, and the mark is not updated.
            holder.label.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts.get(pos).tag));

            if (fonts.get(pos).visible){
                holder.selectedMark.setVisibility(View.VISIBLE);
            }else{
                holder.selectedMark.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.log(e);
        }

        return view;
    }

}

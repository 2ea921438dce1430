/*
 * Shows a list of AppInfo entries as clickable grid cells, each with a title and a square image.
 * RecyclerView asks onCreateViewHolder for cells, which createHolder inflates from item_moreapps.
 * It then asks onBindViewHolder to fill them, which bindApp does. Taps on the cell, its title or
 * its image all go to one optional OnItemClickListener, set through setListener, together with the
 * holder's current adapter position.
 */
package com.dallatro.filters.forselfies.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.Idea.AppInfo;

import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.GridHolder> {

    private OnItemClickListener listener;
    /**
     * The caller's list is kept by reference, not copied, and getItemCount reads its size
     * directly.
     */
    private List<AppInfo> apps;
    private Context context;

    public AppGridAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        bindApp(holder, position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class GridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView thumbnail;
        private final int size;

        public GridHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

            // Square thumbnail, four per screen width
            size = (context.getResources().getDisplayMetrics().widthPixels -
                    4 * context.getResources().getDimensionPixelSize(R.dimen.inline_padding))
                    / 4;

            // Worked example: with a 1080 px wide screen and a 16 px inline_padding, size is (1080
            // - 4 * 16) / 4 = 254 px. Integer division drops any remainder. Both sides of the
            // thumbnail's existing layout params are then overwritten and applied again.
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.height = size;
            params.width = size;
            thumbnail.setLayoutParams(params);

            itemView.setTag(itemView);
            // The cell and both of its children share one onClick, so a tap anywhere reports the
            // same position. The view handed to the listener tells which part was tapped.
            itemView.setOnClickListener(this);
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is being removed
            // or an update is still waiting for layout, and that value is passed on unchecked.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindApp(GridHolder holder, int position){
        AppInfo app = apps.get(position);
        holder.title.setText(app.getTitle());
        String thumb = app.getThumbnail();
        // An empty thumbnail string selects the icon. A null thumbnail makes equals throw a
        // NullPointerException, which the catch prints before passing that same thumbnail value to
        // Glide.
        try {
            // Use the icon when no thumbnail is given
            if (thumb.equals("")) {
                Glide.with(context)
                        .load(app.getIcon())
                        .into(holder.thumbnail);
            } else {
                Glide.with(context)
                        .load(app.getThumbnail())
                        .into(holder.thumbnail);
            }
        } catch (Exception e) {
            System.out.println(e);
            Glide.with(context)
                    .load(app.getThumbnail())
                    .into(holder.thumbnail);
        }
    }

    public GridHolder createHolder(ViewGroup parent, int viewType){
        // Passing the parent with attachToRoot false keeps the root layout params from
        // item_moreapps without adding the view to the parent. RecyclerView attaches the view
        // itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_moreapps, parent, false);
        return new GridHolder(itemView);
    }

}

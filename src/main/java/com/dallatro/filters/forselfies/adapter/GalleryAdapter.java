/*
 * Shows a list of image paths or URIs in a RecyclerView. Each cell is inflated from photo_item and
 * filled by Glide, with app_image_default shown until the load finishes. The list starts empty and
 * changes only through setPhotos. Cells have no click handling.
 */
package com.dallatro.filters.forselfies.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallatro.filters.forselfies.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

    private List<String> photos = new ArrayList<>();
    private Context context;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(GalleryHolder holder, int position) {
        bindPhoto(holder, position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class GalleryHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public GalleryHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    /**
     * Glide shows the placeholder while this position's image loads, so a recycled cell is not
     * left with the earlier photo during the load.
     */
    public void bindPhoto(GalleryHolder holder, int position){
        Glide.with(context)
                .load(photos.get(position))
                .placeholder(R.drawable.app_image_default)
                .into(holder.image);
    }

    /**
     * Copies the given paths into the adapter's own list, so later changes to the caller's list do
     * not show until setPhotos is called again. notifyDataSetChanged rebinds every cell. A null
     * argument throws after the clear, leaving the list empty and sending no notification.
     */
    public void setPhotos(ArrayList<String> photos){
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public GalleryHolder createHolder(ViewGroup parent, int viewType){
        // RecyclerView attaches the inflated cell itself, so attachToRoot is false while the
        // parent still supplies layout params.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new GalleryHolder(itemView);
    }

}

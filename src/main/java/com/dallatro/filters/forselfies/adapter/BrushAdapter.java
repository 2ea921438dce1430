/*
 * Lists brush images in a RecyclerView, one per string in the caller's list, each shown through
 * the ImageLoader instance the caller supplies. onBindViewHolder hands every position to
 * bindBrush. Taps on the row or its image reach the optional OnItemClickListener together with the
 * adapter position.
 */
package com.dallatro.filters.forselfies.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallatro.filters.forselfies.Activity.MagicActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.R;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushHolder> {

    private OnItemClickListener listener;
    /**
     * The empty list created here is replaced by the constructor's argument, which is kept by
     * reference and not copied.
     */
    private List<String> brushes = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;

    public BrushAdapter(MagicActivity context, ArrayList<String> brushes, ImageLoader imageLoader) {
        this.context = context;
        this.brushes = brushes;
        this.imageLoader = imageLoader;
    }

    @Override
    public BrushHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(BrushHolder holder, int position) {
        bindBrush(holder, position);
    }

    @Override
    public int getItemCount() {
        return brushes.size();
    }

    public class BrushHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;

        public BrushHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            // The row and its image share one onClick, so a tap on either reports the same
            // position.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // If the holder has no current adapter position, RecyclerView.NO_POSITION is passed on
            // unchanged.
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

    public void bindBrush(BrushHolder holder, int position){
        String brush = brushes.get(position);

        System.out.println("emoji_path......................"+ brush);

        try {
            // Clearing both the resource and the bitmap first empties a recycled row before
            // displayImage fills it with this position's brush. Any exception is logged and the
            // row stays blank.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            imageLoader.displayImage(brushes.get(position), holder.image);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public BrushHolder createHolder(ViewGroup parent, int viewType){
        // The parent supplies layout params for row_item_brush, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_item_brush, parent, false);
        return new BrushHolder(itemView);
    }

}

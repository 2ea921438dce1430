package com.dallatro.filters.forselfies.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.model.ToggleParam;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {

    private OnItemClickListener listener;
    /**
     * Replaced by the constructor's list, which is kept by reference and not copied.
     */
    private List<ToggleParam> emojis = new ArrayList<>();
    private Context context;

    public EmojiAdapter(Activity activity, ArrayList<ToggleParam> emojis) {
        context = activity;
        this.emojis = emojis;

    }

    @Override
    public EmojiHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(EmojiHolder holder, int position) {
        bindEmoji(holder, position);
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    public class EmojiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        private final int size;

        public EmojiHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageview);
            // Square cell, two per screen width
            size = (context.getResources().getDisplayMetrics().widthPixels -
                    (4 - 1) * context.getResources().getDimensionPixelSize(R.dimen.inline_padding))
                    / 2;
            // Worked example: with a 1080 px wide screen and a 16 px inline_padding, size is (1080
            // - 3 * 16) / 2 = 516 px. Three paddings come off the width before halving, and
            // integer division drops any remainder.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = size;
            params.width = size;
            image.setLayoutParams(params);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // RecyclerView.NO_POSITION is passed on unchecked if the holder has no current
            // position.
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

    public void bindEmoji(EmojiHolder holder, int position) {
        ToggleParam emoji = emojis.get(position);

        System.out.println("emoji_path......................" + emoji.label);
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + emoji.label))
                .into(holder.image);
    }

    public EmojiHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates item_emojie with the parent's layout params but no attachment, which
        // RecyclerView handles.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_emojie, parent, false);
        return new EmojiHolder(itemView);
    }

}

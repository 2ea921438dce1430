/*
 * Shows filter effects as images in a RecyclerView, one per NamedFlag, with a mark on each one
 * whose active flag is set. At bind time each flag's key is looked up as a drawable resource name
 * in this package. Taps go to the optional OnItemClickListener. Nothing here changes which effect
 * is active, so the caller must update the flags and notify the adapter before the mark moves.
 */
package com.dallatro.filters.forselfies.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallatro.filters.forselfies.Activity.MagicActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.model.NamedFlag;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    private OnItemClickListener listener;
    private Context context;
    /**
     * Replaced by the constructor's list, which is kept by reference and not copied.
     */
    private List<NamedFlag> effects = new ArrayList<>();

    public EffectAdapter(MagicActivity context, ArrayList<NamedFlag> effects) {
        this.context = context;
        this.effects = effects;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        bindEffect(holder, position);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public ImageView selectedMark;

        public EffectHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            selectedMark = (ImageView) itemView.findViewById(R.id.iv_selected);
            itemView.setTag(itemView);
            // The row and its image share one onClick, so both report the same position.
            // selectedMark has no click handler of its own.
            itemView.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // RecyclerView.NO_POSITION is passed on unchecked when the holder is no longer bound
            // to a position.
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

    public void bindEffect(EffectHolder holder, int position){
        NamedFlag effect = effects.get(position);

        System.out.println("emoji_path......................"+ effect);

        try {
            // The image is cleared before the lookup below. getIdentifier returns 0 for a key with
            // no matching drawable, and setImageResource(0) then leaves the view empty instead of
            // showing a recycled row's old effect. For example, a key "x" resolves to
            // R.drawable.x.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            // The effect key names a drawable resource in this package
            holder.image.setImageResource(context.getResources().getIdentifier(effects.get(position).key,
                    "drawable", context.getPackageName()));

            // The mark is set one way or the other on every bind, because a recycled row may still
            // carry the previous effect's mark.
            if (effects.get(position).active) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public EffectHolder createHolder(ViewGroup parent, int viewType){
        // Inflates row_item_effect with the parent's layout params but no attachment, which
        // RecyclerView handles.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_item_effect, parent, false);
        return new EffectHolder(itemView);
    }

}

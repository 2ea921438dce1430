// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, served only as an AAR),
// with its nested Adapter, ViewHolder, LayoutManager, ItemDecoration, ItemAnimator and State.
// It shows every item its adapter gives at once (no recycling), in a scrolling column, a row or a
// grid of the layout manager's span; an item decoration's offsets become the item's margins.
// The holders are made by the adapter and bound to their position; the listeners a holder sets on
// its itemView receive the clicks.
// Item animations are not played (the animator is kept only).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RecyclerView extends FrameLayout {

    private static final int NO_POSITION = -1;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private ItemAnimator itemAnimator;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final IdentityHashMap<View, ViewHolder> holders = new IdentityHashMap<>();

    private FrameLayout scroller;
    private LinearLayout content;
    private int contentOrientation = -1;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attached.add(this);
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        rebuild();
    }

    public void setItemAnimator(ItemAnimator animator) {
        this.itemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    /** Adapter position of an item view shown here, or -1. */
    public int getChildAdapterPosition(View child) {
        ViewHolder holder = holders.get(child);
        return holder != null ? holder.position : NO_POSITION;
    }

    // Drops every item view and makes and binds one holder per adapter position.
    @SuppressWarnings({"rawtypes", "unchecked"})
    void rebuild() {
        holders.clear();
        if (content != null) {
            content.removeAllViews();
        }
        if (adapter == null || layoutManager == null) {
            return;
        }
        int orientation = layoutManager.orientation();
        int span = Math.max(1, layoutManager.spanCount());
        ensureContent(orientation);

        Adapter a = adapter;
        int count = a.getItemCount();
        State state = new State(count);
        LinearLayout line = null;
        for (int position = 0; position < count; position++) {
            ViewHolder holder = a.onCreateViewHolder(this, a.getItemViewType(position));
            holder.position = position;
            holders.put(holder.itemView, holder);
            a.onBindViewHolder(holder, position);

            ViewGroup.LayoutParams given = holder.itemView.getLayoutParams();
            int width = given != null ? given.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            Rect margins = new Rect();
            if (given instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) given;
                margins.set(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, holder.itemView, this, state);
                margins.left += offsets.left;
                margins.top += offsets.top;
                margins.right += offsets.right;
                margins.bottom += offsets.bottom;
            }

            if (span == 1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
                content.addView(holder.itemView, lp);
            } else {
                if (position % span == 0) {
                    line = newLine(orientation);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
                FrameLayout cell = newCell(line, orientation);
                cell.addView(holder.itemView, lp);
            }
        }
        // The last line of a grid keeps its columns aligned with the lines above.
        if (span > 1 && count % span != 0) {
            for (int i = count % span; i < span; i++) {
                newCell(line, orientation);
            }
        }
    }

    private void ensureContent(int orientation) {
        if (contentOrientation == orientation && scroller != null) {
            return;
        }
        removeAllViews();
        boolean horizontal = orientation == LinearLayoutManager.HORIZONTAL;
        scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        content = new LinearLayout(getContext());
        content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(content, horizontal
                ? new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentOrientation = orientation;
    }

    // A grid line runs across the scrolling direction and holds span equal cells.
    private LinearLayout newLine(int orientation) {
        boolean horizontal = orientation == LinearLayoutManager.HORIZONTAL;
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        content.addView(line, horizontal
                ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    private FrameLayout newCell(LinearLayout line, int orientation) {
        boolean horizontal = orientation == LinearLayoutManager.HORIZONTAL;
        FrameLayout cell = new FrameLayout(getContext());
        line.addView(cell, horizontal
                ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f)
                : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final ArrayList<RecyclerView> attached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Every RecyclerView showing this adapter makes and binds its items again. */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(attached)) {
                view.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** The adapter position this holder was bound to, or -1. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Decides the direction and the span of the items; see LinearLayoutManager, GridLayoutManager. */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        abstract int orientation();

        abstract int spanCount();

        void requestRebuild() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ItemDecoration {

        /** Space to leave around the item view, in pixels; none unless overridden. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ItemAnimator {
    }

    public static class State {

        private final int itemCount;

        State(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getItemCount() {
            return itemCount;
        }
    }
}

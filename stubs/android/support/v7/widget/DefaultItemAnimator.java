// Stand-in for android.support.v7.widget.DefaultItemAnimator (recyclerview-v7, AAR only).
// The RecyclerView stand-in rebuilds its items without animation; this is the animator object
// the app hands it.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}

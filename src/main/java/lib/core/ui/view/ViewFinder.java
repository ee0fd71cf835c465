package lib.core.ui.view;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Finds views by id under a root (as an object, or through the static helpers that also set
 * a text and/or a click listener and hand back the TextView). The static helpers return null and
 * do nothing when the id is absent.
 */
public class ViewFinder {

    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public View find(int id) {
        return root == null ? null : root.findViewById(id);
    }

    public static TextView findTextView(View root, int id) {
        // A view that is found under the id but is not a TextView makes the cast throw
        // ClassCastException.
        return root == null ? null : (TextView) root.findViewById(id);
    }

    /** Sets the text (null-safe on the view). */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * The view is returned even when nothing was set, so callers can test it for null.
     */
    public static TextView setText(View root, int id, String text) {
        TextView tv = findTextView(root, id);
        if (tv != null) {
            tv.setText(text);
        }
        return tv;
    }

    public static TextView bindText(View root, int id, String text) {
        return setText(root, id, text);
    }

    public static TextView setClickListener(View root, int id, View.OnClickListener listener) {
        TextView tv = findTextView(root, id);
        if (tv != null) {
            tv.setOnClickListener(listener);
        }
        return tv;
    }

    public static TextView bindClick(View root, int id, View.OnClickListener listener) {
        return setClickListener(root, id, listener);
    }

    /** Sets text and click listener (the listener gets the TextView). */
    public static TextView setTextAndClick(View root, int id, String text, View.OnClickListener listener) {
        TextView tv = setText(root, id, text);
        if (tv != null) {
            tv.setOnClickListener(listener);
        }
        return tv;
    }

    public static TextView setTextWithListener(View root, int id, String text, View.OnClickListener listener) {
        return setTextAndClick(root, id, text, listener);
    }

    /**
     * Despite the name, this overload also sets the text and the listener, the same as
     * setTextAndClick.
     */
    public static TextView findTextView(View root, int id, String text, View.OnClickListener listener) {
        return setTextAndClick(root, id, text, listener);
    }

    /** Re-binds the row of the adapter position if it is on screen. */
    public static void refreshItem(ListView listView, BaseAdapter adapter, int position) {
        // position is an adapter position, without headers.
        if (listView == null || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // Convert to a child index; for example, position 5 with 1 header and the first visible
        // position at 3 gives child 3.
        int childIndex = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if (childIndex < 0 || childIndex >= listView.getChildCount()) {
            return;
        }
        // The on-screen row is passed as convertView and the returned view is not used. The row
        // changes only if the adapter rebinds the convertView it is given.
        adapter.getView(position, listView.getChildAt(childIndex), listView);
    }
}

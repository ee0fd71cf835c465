/*
 * Shows one row per RecommendBean group. Each row has a title, two "all" views and a GridView of
 * the group's items, filled through its own CellAdapter. Clicks on the "all" views go to the
 * inherited child-click listener with the group position, and grid taps go to the open listener.
 * One extra footer row follows the groups only while a footer view is set, load-more is open and
 * there is at least one group. addData, loadMoreEnd and clear each refresh the whole list.
 */
package com.melnodex.child.story.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.RecommendBean;
import com.melnodex.child.story.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommend groups: each row shows the group name with an "all" button and the group's items in a
 * grid (a tap opens the item); a load-more footer ends the list while more pages may come.
 */
public class RecommendAdapter extends BaseClickAdapter<RecyclerView.ViewHolder> {
    public interface OnOpenListener {
        void openItem(CommonBean bean);
    }

    /**
     * Group rows take positions 0 to size minus one; the footer type is used only for the position
     * after them.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MORE = 1;

    private final Context context;
    private final List<RecommendBean> groups = new ArrayList<>();
    /**
     * One caller-supplied footer view, reused as the view of every footer holder.
     */
    private View moreView;
    /**
     * Starts true and clear sets it true again; only loadMoreEnd closes it.
     */
    private boolean canLoadMore = true;
    private OnOpenListener openListener;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setMoreView(View moreView) {
        this.moreView = moreView;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    public void addData(DuoList<RecommendBean> list) {
        if (list != null) {
            groups.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list and opens load-more again.
     */
    public void clear() {
        groups.clear();
        canLoadMore = true;
        notifyDataSetChanged();
    }

    public void loadMoreEnd() {
        canLoadMore = false;
        notifyDataSetChanged();
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    /**
     * Valid for group positions only; the footer position equals groups.size() and is out of range
     * for this list.
     */
    public CommonBean getItem(int position) {
        return groups.get(position);
    }

    private boolean showsMore() {
        // The footer is hidden if there is no footer view, if load-more is closed or if there are
        // no groups, so an empty list shows no rows at all.
        return moreView != null && canLoadMore && !groups.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example: 3 groups with the footer shown gives 4 rows, and the footer is at position 3.
        return groups.size() + (showsMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < groups.size() ? TYPE_GROUP : TYPE_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            // The footer view may still be attached to an earlier parent; a view can have only one
            // parent, so it is detached before it is wrapped.
            if (moreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) moreView.getParent()).removeView(moreView);
            }
            // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(moreView) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof GroupHolder)) {
            return;
        }
        GroupHolder h = (GroupHolder) holder;
        RecommendBean group = groups.get(position);
        h.title.setText(group.mName);
        // The icon and the text both report this group position; the listener tells them apart by
        // the view passed along.
        bindChildClick(h.allIcon, position);
        bindChildClick(h.allText, position);
        h.cells.setItemsFromList(group.list);
    }

    private class GroupHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View allIcon;
        final View allText;
        /**
         * Each row holder owns its grid adapter, made once with the holder and given the bound
         * group's items on each bind.
         */
        final CellAdapter cells = new CellAdapter();

        GroupHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            allIcon = view.findViewById(R.id.iv_all);
            allText = view.findViewById(R.id.tv_all);
            GridView grid = view.findViewById(R.id.rec_grid);
            grid.setAdapter(cells);
            // Reads from this row's cells adapter, so a tap opens the item at that grid position
            // in the group currently bound to the row.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (openListener != null) {
                        openListener.openItem(cells.getItem(position));
                    }
                }
            });
        }
    }

    private class CellAdapter extends DuoListAdapter<CommonBean> {
        CellAdapter() {
            // Cells inflate with the outer adapter's context.
            super(RecommendAdapter.this.context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_recommend_cell, parent, false);
            }
            CommonBean item = getItem(position);
            ImageLoader.getInstance().displayWithOptions((ImageView) convertView.findViewById(R.id.item_cover),
                    item.mImgUrl, ImageLoader.optionsWithPlaceholder(R.drawable.default_story_cartoon));
            ((TextView) convertView.findViewById(R.id.item_title)).setText(item.mName);
            return convertView;
        }
    }
}

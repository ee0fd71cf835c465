/*
 * Feeds a ListView whose rows each show two album cells, placing a leading list (items2) ahead of
 * the base class's items as one combined sequence. getCount folds that sequence into rows of two,
 * and getView binds cells 2p and 2p+1 of row p. getItem maps each combined position back to
 * whichever list holds it, and refreshItems replaces the leading list and redraws either
 * everything or only the changed rows.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.util.image.ImageLoader;
import com.melnodex.ui.widget.DuoListView;

import java.util.Locale;

/**
 * 描述: 1列双专辑的列表适配器
 */
public class DoubleAlbumAdapter
        extends DuoListAdapter<CommonBean> {
    /**
     * Leading list, ahead of the base items; it is only assigned in the constructor, so its size
     * can always be read without a null check.
     */
    private DuoList<CommonBean> items2;

    public DoubleAlbumAdapter(Context context) {
        super(context);
        items2 = new DuoList<CommonBean>();
    }

    /**
     * Positions below items2.size() index items2, and the rest index items shifted down by that
     * size. For example, with 3 leading and 5 base items, position 4 returns items.get(1).
     * Out-of-range positions, such as the empty second cell of an odd last row, return null.
     */
    @Override
    public CommonBean getItem(int position) {
        int count2 = items2.size();
        int count1 = items == null ? 0 : items.size();
        int count = count1 + count2;
        if (position < 0 || position >= count) {
            return null;
        }
        if (position < items2.size()) {
            return items2.get(position);
        } else {
            return items.get(position - items2.size());
        }

    }

    protected static class ItemViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public TextView score;
        public ImageView sourceIcon;
        public ImageView vipMark;
        //播放标签
        public ImageView recentPlayIcon;
        //下载标签
        public ImageView downloadIcon;
        public TextView downloadText;
        public View downloadView;

        public View rootView;
    }

    protected ItemViewHolder createHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.rootView = convertView;
        holder.cover = (ImageView) convertView.findViewById(R.id.item_cover);
        holder.title = (TextView) convertView.findViewById(R.id.item_title);
        holder.subtitle = (TextView) convertView.findViewById(R.id.item_subtitle);
        holder.score = (TextView) convertView.findViewById(R.id.tv_score);
        holder.sourceIcon = (ImageView) convertView.findViewById(R.id.icon_source);
        holder.vipMark = (ImageView) convertView.findViewById(R.id.item_vip_mark);
        holder.recentPlayIcon = (ImageView) convertView.findViewById(R.id.recent_play_iv);
        holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download);
        holder.downloadText = (TextView) convertView.findViewById(R.id.tv_download);
        holder.downloadView = convertView.findViewById(R.id.v_download);
        return holder;
    }

    protected void bindHolder(final ItemViewHolder holder, int position) {
        final CommonBean item = getItem(position);
        // A null item means the position is past the end, as in the second cell of an odd total,
        // so the cell is hidden but keeps its space in the row.
        if (item == null) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.rootView.setVisibility(View.VISIBLE);
        item.mPosition = position;
        // Only cells from the leading list show the recent-play icon.
        holder.recentPlayIcon.setVisibility(position < items2.size() ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayWithOptions(holder.cover, item.mImgUrl,
                ImageLoader.optionsWithPlaceholder(R.drawable.default_story_cartoon));
        String title = String.format(Locale.getDefault(), "%d. %s", position + 1, item.mName);
        holder.title.setText(title);
        // Finished albums show their total episode count, and the others show the latest episode
        // reached; both come from mChildNum.
        String subTitle = item.isEnd ? "共" : "更新至";
        subTitle += item.mChildNum + "集";
        holder.subtitle.setText(subTitle);

        // One click listener serves every cell, so the combined position in the tag is what
        // identifies the clicked item through getItem.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(clickListener);

        holder.score.setVisibility(View.VISIBLE);
        holder.score.setText(item.mScore + "分");

        if (SourceType.Web.equals(item.mResType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_iqiyi_big);
        } else if (SourceType.Youku.equals(item.mResType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_youku_big);
        } else {
            holder.sourceIcon.setVisibility(View.GONE);
        }
        holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
    }

    /**
     * 判断前面放的有没有。
     */
    public boolean hasItemAt(int position) {
        if (null == items2) {
            return false;
        }
        return position < items2.size();
    }

    public void refreshItems(DuoList<CommonBean> items, DuoListView listView) {
        // A null list counts as empty, which clears the leading list if it had entries.
        if (null == items) {
            items = new DuoList<>();
        }
        // A size change shifts the rows, so everything is redrawn. With an equal size, each index
        // is compared by mRid against a snapshot of the old list, and only the rows holding
        // changed items are refreshed.
        if (items2.size() != items.size()) {
            items2.clear();
            items2.appendList(items);
            notifyItemsChanged();
        } else {
            DuoList<CommonBean> temp = new DuoList<>();
            temp.appendList(items2);
            items2.clear();
            items2.appendList(items);
            for (int i = 0; i < items2.size(); i++) {
                if (items2.get(i).mRid != temp.get(i).mRid) {
                    // Rows hold two items each, so item i is drawn in row i / 2.
                    listView.refreshItem(i / 2);
                }
            }
        }
    }

    /**
     * Adds to the leading list without notifying the adapter, so the caller must trigger the
     * redraw.
     */
    public void appendItems(DuoList<CommonBean> items) {
        this.items2.appendList(items);
    }

    @Override
    public int getCount() {
        // Rounds the combined count up to whole rows: 3 leading plus 4 base items give (7 + 1) / 2
        // = 4 rows, the last with one empty cell.
        int count;
        if (items != null) {
            count = (items2.size() + items.size() + 1) / 2;
        } else {
            count = (items2.size() + 1) / 2;
        }
        return count;
    }

    protected static class DoubleItemHolder {
        public ItemViewHolder first;
        public ItemViewHolder second;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_double_album, parent, false);
            DoubleItemHolder h = new DoubleItemHolder();
            h.first = createHolder(convertView.findViewById(R.id.item_first));
            h.second = createHolder(convertView.findViewById(R.id.item_sec));
            convertView.setTag(h);
        }

        DoubleItemHolder holder = (DoubleItemHolder) convertView.getTag();
        // With no base items, the row is returned unbound even if the leading list has entries.
        if (null == items || items.size() == 0) {
            return convertView;
        }
        bindHolder(holder.first, position * 2);
        bindHolder(holder.second, position * 2 + 1);
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged by the base items alone.
        return null == items || items.size() == 0;
    }
}

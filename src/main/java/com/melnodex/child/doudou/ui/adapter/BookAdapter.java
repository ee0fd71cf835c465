/*
 * A quick adapter for book beans: each cell shows the name and cover, and the bean held as current
 * gets the selected background. Taps on the cover go to the adapter's child-click listener.
 */
package com.melnodex.child.doudou.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.image.ImageLoader;

import java.util.List;

/**
 * The strip of books under the reader: cover and name, the book being read is marked selected.
 */
public class BookAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    private CommonBean currentBean;

    public BookAdapter(int layoutResId, List<CommonBean> data) {
        super(layoutResId, data);
    }

    public void setCurrentBean(CommonBean bean) {
        currentBean = bean;
        // indexOf matches by equals, and only the new current cell is redrawn here.
        int index = getData().indexOf(bean);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        helper.setText(R.id.tv_book_name, item.mName);
        ImageLoader.getInstance().display(helper.getView(R.id.iv_book_cover), item.mImgUrl);
        // The match is by reference, so the current bean must be the very instance held in the
        // data list.
        helper.itemView.setBackgroundResource(item == currentBean
                ? R.drawable.bg_video_playlist_selected_item : R.drawable.bg_video_playlist_item);
        helper.addOnClickListener(R.id.iv_book_cover);
    }
}

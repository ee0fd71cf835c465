/*
 * Keeps its own list of page beans and builds one ImageView per page when ViewPager asks for it,
 * loading the bean's image URL. The view itself is the page key, and destroyItem takes it out of
 * the container again.
 */
package com.melnodex.child.doudou.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a picture book: one full-size picture per page; a tap on a page tells the
 * listener (the reader shows or hides its controls).
 */
public class DetailPagerAdapter extends PagerAdapter {

    public interface PageListener {
        void onChanged();
    }

    private final Context context;
    private final PageListener listener;
    /**
     * setData copies into this list, so later changes to the caller's list do not show until
     * setData is called again.
     */
    private final List<CommonBean> data = new ArrayList<>();

    public DetailPagerAdapter(Context context, PageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<CommonBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changes made through it need notifyDataSetChanged.
     */
    public List<CommonBean> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so comparing by identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap, so the listener must not be null.
                listener.onChanged();
            }
        });
        ImageLoader.getInstance().display(page, data.get(position).mImgUrl);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged, so new data
        // from setData replaces the old pictures.
        return POSITION_NONE;
    }
}

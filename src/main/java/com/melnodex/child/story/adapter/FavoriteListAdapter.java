/*
 * Binds the favourite album list, one line per album with its cover, numbered title, episode
 * count, VIP mark and a favourite button whose icon follows mIsFavorite. getView obtains the row
 * through ViewHolderBuilder and fills it with bindItem.
 */
package com.melnodex.child.story.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.holder.ItemBinder;
import com.melnodex.child.story.adapter.holder.ViewHolder;
import com.melnodex.child.story.adapter.holder.item.AlbumLineHolder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.image.ImageLoader;

import java.util.Locale;

public class FavoriteListAdapter extends DuoListAdapter<CommonBean> implements
        ItemBinder<AlbumLineHolder, CommonBean> {
    /**
     * Holder passed to ViewHolderBuilder.setHolder on every getView call.
     */
    private AlbumLineHolder holder = new AlbumLineHolder();

    public FavoriteListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(AlbumLineHolder holder, CommonBean item, int position) {
        item.mPosition = position;
        ImageLoader.getInstance().display(holder.avatar, item.mImgUrl);
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, item.mName));
        int res = (item.mIsFavorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        holder.favButton.setImageResource(res);
        // The button carries the row position as its tag, so the shared click listener can find
        // the item through getItem.
        holder.favButton.setTag(position);
        holder.favButton.setOnClickListener(clickListener);
        holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        // Always shows the total episode count, whether or not the album is finished.
        holder.subtitle.setText("共" + item.mChildNum + "集");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holdlder = new ViewHolder.ViewHolderBuilder<AlbumLineHolder>().setHolder(holder).getOrCreate(context,
                convertView, parent);
        // With no items, the row is returned without binding.
        if (null == items || items.size() == 0) {
            return holdlder.getRootView();
        }

        CommonBean item = getItem(position);
        // bindItem sets mPosition again, so this line changes nothing.
        item.mPosition = position;
        bindItem((AlbumLineHolder) holdlder.getHolder(), item, position);
        return holdlder.getRootView();
    }
}

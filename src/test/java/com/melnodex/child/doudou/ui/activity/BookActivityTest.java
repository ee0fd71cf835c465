package com.melnodex.child.doudou.ui.activity;

import static com.melnodex.child.story.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestHost;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A picture book opened from a picture list: its pages come from the content server stand-in,
 * each page shows its picture and plays its audio, and the book pages forward by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
    private volatile ShadowMediaPlayer lastPlayer;
    private ActivityController<BookActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.useContentServer();
        // The host's part: media info for every data source (each page's audio lasts one second).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private boolean playing(String audio) {
        ShadowMediaPlayer p = lastPlayer;
        return p != null && p.getState() == ShadowMediaPlayer.State.STARTED
                && TestHost.source(p.getDataSource()).endsWith(audio);
    }

    @Test
    public void opensOnFirstPageWithPictureAndAudioThenPagesForward() throws Exception {
        CommonBean book = new CommonBean();
        book.mRid = 301;
        book.mName = "好饿的毛毛虫";
        book.mRequestType = 19;
        CommonBean parent = new CommonBean();
        parent.mRid = 10000;
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        PlayLauncher.getInstance(host).playPicture(book, parent);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        BookActivity activity = controller.get();

        final ViewPager pager = activity.findViewById(R.id.book_vp);
        TextView title = activity.findViewById(R.id.tv_title);
        waitUntil(10000, 50, () -> pager.getAdapter().getCount() == 3 && playing("/media/audio/3011.mp3"));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("好饿的毛毛虫-第1页", title.getText().toString());
        waitUntil(10000, 50, () -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        // The page's audio ends, the book flips to page 2 and plays its audio.
        waitUntil(10000, 50, () -> pager.getCurrentItem() == 1 && playing("/media/audio/3012.mp3"));
        assertEquals("好饿的毛毛虫-第2页", title.getText().toString());
    }
}

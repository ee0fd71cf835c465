package com.melnodex.child.doudou.ui.activity;

import static com.melnodex.child.story.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestHost;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.PictureListFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A picture book opened from a shelf: its pages come from the content server stand-in, each page
 * shows its picture and plays its audio, the book pages forward by itself and goes on to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
    /**
     * Written by the create listener on whichever thread builds a MediaPlayer, and read by
     * playing() on the test thread.
     */
    private volatile ShadowMediaPlayer lastPlayer;
    private ActivityController<BookActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.useContentServer();
        // The host's part: media info for every data source (each page's audio lasts one second).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        // Only the latest player is kept, so playing() sees just the newest page's audio.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity down through pause and stop before destroy, as the lifecycle
            // requires.
            controller.pause().stop().destroy();
        }
        // The default EventBus outlives the test; without this, the next test's bus would still
        // hold this activity.
        if (main != null && EventBus.getDefault().isRegistered(main)) {
            EventBus.getDefault().unregister(main);
        }
    }

    /**
     * True only when the newest player has started and its path ends in audio.
     */
    private boolean playing(String audio) {
        ShadowMediaPlayer p = lastPlayer;
        return p != null && p.getState() == ShadowMediaPlayer.State.STARTED
                && TestHost.source(p.getDataSource()).endsWith(audio);
    }

    /** The shelf: the 绘本 sub-tab of the 宝宝看 tab, three books; its first book is tapped. */
    private BookActivity openTheShelfsFirstBook() throws Exception {
        // New-process statics come first, so the service binder and MainActivity start from a
        // clean state.
        TestHost.resetStatics();
        TestHost.bindPlayService();
        main = TestHost.startMain();
        Fragment videoTab = main.getSupportFragmentManager().findFragmentByTag("宝宝看");
        ((LinearLayout) videoTab.getView().findViewById(R.id.titleTabsLayout)).getChildAt(4).performClick();
        TestHost.idle();
        Fragment shelf = null;
        // If there are several, the last PictureListFragment wins.
        for (Fragment f : videoTab.getChildFragmentManager().getFragments()) {
            shelf = f instanceof PictureListFragment ? f : shelf;
        }
        ListView books = shelf.getView().findViewById(R.id.content_lv);
        // The shelf has three books once its data rows (headers and footers left out) reach 3.
        waitUntil(5000, 50, () -> TestHost.dataRows(books) == 3);
        // The first book is the first data row, whose position equals the header count.
        books.performItemClick(books.getChildAt(books.getHeaderViewsCount()), books.getHeaderViewsCount(), 0);
        // The tap only records an intent; the test builds BookActivity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void aShelfBookOpensOnFirstPageWithPictureAndAudioPagesForwardAndGoesOnToTheNextBook() throws Exception {
        BookActivity activity = openTheShelfsFirstBook();
        // The book strip lists the shelf.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());

        final ViewPager pager = activity.findViewById(R.id.book_vp);
        TextView title = activity.findViewById(R.id.tv_title);
        // The pages load and the first page's audio starts; 3011 belongs to page 1.
        waitUntil(10000, 50, () -> pager.getAdapter().getCount() == 3 && playing("/media/audio/3011.mp3"));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("好饿的毛毛虫-第1页", title.getText().toString());
        // Waits until the page picture has been decoded into a bitmap.
        waitUntil(10000, 50, () -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        // The page's audio ends, the book flips to page 2 and plays its audio.
        waitUntil(10000, 50, () -> pager.getCurrentItem() == 1 && playing("/media/audio/3012.mp3"));
        assertEquals("好饿的毛毛虫-第2页", title.getText().toString());

        // At the end of the book, 下一本 opens the shelf's second book.
        View nextBook = activity.findViewById(R.id.tv_next_book);
        // The button only shows once the last page has been reached.
        waitUntil(10000, 50, () -> nextBook.isShown());
        nextBook.performClick();
        waitUntil(10000, 50, () -> playing("/media/audio/3021.mp3"));
        ViewPager second = activity.findViewById(R.id.book_vp);
        assertEquals(2, second.getAdapter().getCount());
        assertEquals("我爸爸-第1页", title.getText().toString());
    }

    @Test
    public void aBookTappedInTheStripWhileAnotherLoadsShowsItsOwnPages() throws Exception {
        BookActivity activity = openTheShelfsFirstBook();
        RecyclerView strip = activity.findViewById(R.id.rv);
        // The strip holds all three books and the first book plays before the taps.
        waitUntil(10000, 50, () -> strip.getChildCount() == 3 && playing("/media/audio/3011.mp3"));
        // The second book is still loading when the third is tapped.
        strip.getChildAt(1).findViewById(R.id.iv_book_cover).performClick();
        strip.getChildAt(2).findViewById(R.id.iv_book_cover).performClick();
        waitUntil(10000, 50, () -> playing("/media/audio/3031.mp3"));
        // The third book has one page; the second book's late result must not replace it.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.book_vp)).getAdapter().getCount());
    }
}

/*
 * Starts the app's MainActivity through TestHost and checks its tab pages and lists against
 * ContentServer data. setUp resets statics, restarts the favourites and history stores, creates
 * and binds a PlayService, and points content requests at ContentServer, keeping the previous
 * host. tearDown undoes all of this, so one test's event subscriptions, playback, host and
 * media-player settings cannot reach the next. The tests cover sub-tabs, download progress on a
 * single row, paging from a MockWebServer list, category and album navigation, favourites and
 * recents in the mine tab, and a reload after a grade change. The helpers navigate with clicks and
 * then wait with idle or waitUntil, counting rows with dataRows, which leaves out headers and
 * footers.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.melnodex.child.story.TestHost.bindPlayService;
import static com.melnodex.child.story.TestHost.clickMainTab;
import static com.melnodex.child.story.TestHost.dataRows;
import static com.melnodex.child.story.TestHost.idle;
import static com.melnodex.child.story.TestHost.mainPage;
import static com.melnodex.child.story.TestHost.pointAt;
import static com.melnodex.child.story.TestHost.resetStatics;
import static com.melnodex.child.story.TestHost.restartFavourites;
import static com.melnodex.child.story.TestHost.restartHistory;
import static com.melnodex.child.story.TestHost.useContentServer;
import static com.melnodex.child.story.TestHost.waitUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestHost;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.args.BeanHolders;
import com.melnodex.child.story.ui.args.EmptyMarkers;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.CommonDialog;
import com.melnodex.ui.widget.duodialog.DialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.server.ContentServer;

/**
 * The tab pages and lists as the app shows them from its start, with content from the stand-in
 * server (paging from a MockWebServer list of 35 songs).
 */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {
    /**
     * Set by startMain; stays null in a test that never starts the activity.
     */
    private MainActivity main;
    private ServiceController<PlayService> service;
    /**
     * The host that was in effect before useContentServer, restored in tearDown; this also undoes
     * the paging test's pointAt.
     */
    private String savedHost;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        restartFavourites();
        restartHistory();
        // The service is created before binding, so item clicks have a running PlayService to play
        // through.
        bindPlayService(service = Robolectric.buildService(PlayService.class).create());
        savedHost = useContentServer();
    }

    @After
    public void tearDown() {
        // Checked first because main may be null or may never have registered with EventBus.
        if (main != null && EventBus.getDefault().isRegistered(main)) {
            EventBus.getDefault().unregister(main);
        }
        service.destroy(); // stops a play, whose log would reach the next test
        pointAt(savedHost);
        // Clears the media-info provider that one test installs, along with other shadow player
        // state.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void audioTabShowsItsSubTabsAndTheFirstPage() {
        PullAndLoadListView list = openAudioTab();
        LinearLayout strip = pageOfTab("宝宝听").getView().findViewById(R.id.titleTabsLayout);
        // The audio tab's sub-tab strip holds four titles, checked at its first and last
        // positions.
        assertEquals(4, strip.getChildCount());
        assertEquals("故事", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("诵读", ((TextView) strip.getChildAt(3)).getText().toString());
        // The first sub-tab (list 6 of the stand-in) shows its three stories.
        ListAdapter rows = list.getAdapter();
        // Data rows only: header and footer views are subtracted from the adapter count, leaving
        // 3.
        assertEquals(3, rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first data item sits at the index equal to the header count.
        assertEquals("三只小猪", ((CommonBean) rows.getItem(list.getHeaderViewsCount())).mName);
    }

    @Test
    public void aDownloadUpdateRedrawsOnlyItsRow() {
        PullAndLoadListView list = openAudioTab();
        CommonBean update = new CommonBean();
        update.mRid = 112;
        update.mDlProgress = 40;
        // An update for rid 112 with 40 percent progress; only the row holding that rid should
        // show it.
        EventBus.getDefault().post(new BeanHolders.PlainBeanHolder(update));
        idle();
        // 小红帽 is the second story: the row below the list's header.
        TextView second = list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.item_dl_progress);
        TextView first = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_dl_progress);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("40%", second.getText().toString());
        // The first row's progress view stays hidden, so the update was not applied to every row.
        assertEquals(View.GONE, first.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsPage2() throws Exception {
        MockWebServer mock = new MockWebServer();
        // Pages hold 30 songs out of a total of 35. Page 0 sends ids 1000 to 1029 with hasmore 1.
        // Page 1 loops from 30 to min(35, 60), sending song30 to song34 with hasmore 0. The first
        // element of "list" is the paging metadata, and any request whose type is not getlist gets
        // a 404.
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"getlist".equals(request.getRequestUrl().queryParameter("type"))) {
                    return new MockResponse().setResponseCode(404);
                }
                int page = Integer.parseInt(request.getRequestUrl().queryParameter("page"));
                StringBuilder json = new StringBuilder("{\"list\":[{\"curpage\":" + page + ",\"hasmore\":"
                        + (page == 0 ? 1 : 0) + ",\"total\":35}");
                for (int i = page * 30; i < Math.min(35, page * 30 + 30); i++) {
                    json.append(",{\"id\":").append(1000 + i).append(",\"method\":4,\"name\":\"song")
                            .append(i).append("\"}");
                }
                return new MockResponse().setBody(json.append("]}").toString());
            }
        });
        mock.start();
        try {
            // The trailing slash is dropped so pointAt receives a base address that the app
            // appends paths to.
            pointAt(mock.url("/").toString().replaceAll("/$", ""));
            PullAndLoadListView list = openAudioTab();
            // Only the first page has loaded when the tab opens.
            assertEquals(30, dataRows(list));
            // Scrolls by one screen height at a time, at most 40 times, until the last position is
            // visible, which is when the list asks for the next page.
            for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                list.scrollListBy(list.getHeight());
                idle();
            }
            waitUntil(5000, 50, () -> dataRows(list) == 35);
            // Position count minus 2 is the row just before the last position, and it holds the
            // last song of page 1.
            assertEquals("song34", ((CommonBean) list.getAdapter().getItem(list.getCount() - 2)).mName);
        } finally {
            mock.shutdown();
        }
    }

    @Test
    public void aCategoryOpensItsAlbumList() {
        startMain();
        // openCategory waits until the category's three albums are listed.
        ListView rows = openCategory();
        assertEquals("小星星动画", ((CommonBean) rows.getAdapter().getItem(rows.getHeaderViewsCount())).mName);
        // Clicking the first data row opens that album's detail page as the main page.
        rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
        idle();
        assertTrue(mainPage(main) instanceof AlbumDetailFragment);
    }

    @Test
    public void theVideoTabRecommendsAndACartoonAlbumShowsItsEpisodes() {
        startMain();
        Fragment videoTab = pageOfTab("宝宝看");
        // The first sub-tab shows the four recommend groups (and its loading view goes away).
        RecommendFragment recommend = childOf(videoTab, RecommendFragment.class);
        // The recommend list fills in after loading; four items means all four recommend groups
        // arrived.
        waitUntil(5000, 50, () -> recommend.recyclerView.getAdapter().getItemCount() >= 4);
        assertEquals(View.GONE, recommend.getView().findViewById(R.id.loading_layout).getVisibility());
        LinearLayout strip = videoTab.getView().findViewById(R.id.titleTabsLayout);
        assertEquals("动画片", ((TextView) strip.getChildAt(2)).getText().toString());
        // The third sub-tab's page is a RecentPlayFragment holding cartoon album cells.
        strip.getChildAt(2).performClick();
        idle();
        PullAndLoadListView cells = childOf(videoTab, RecentPlayFragment.class).listView;
        waitUntil(5000, 50, () -> dataRows(cells) == 2);
        // item_first is the left cell of the first data row.
        cells.getChildAt(cells.getHeaderViewsCount()).findViewById(R.id.item_first).performClick();
        idle();
        Fragment album = mainPage(main);
        assertTrue(album instanceof AlbumDetailFragment);
        PullAndLoadListView episodes = ((AlbumDetailFragment) album).listView;
        // Album 201 has three episodes: two rows, the second half empty.
        waitUntil(5000, 50, () -> dataRows(episodes) == 2);
        TextView tracks = album.getView().findViewById(R.id.item_tracks);
        assertEquals("更新至3集", tracks.getText().toString());
    }

    @Test
    public void theMineTabListsFavouritesAddedFromTheLists() {
        startMain();
        // The mine tab is built first, so the new favourite must reach a list already shown.
        clickMainTab(main, 2);
        ListView rows = openCategory();
        View firstRow = rows.getChildAt(rows.getHeaderViewsCount());
        firstRow.findViewById(R.id.fav_btn).performClick();
        idle();
        // Pops the category page off the main stack before returning to the mine tab.
        FragmentNavigator.popFragmentOf(main);
        clickMainTab(main, 2);
        ListView mine = pageOfTab("我的").getView().findViewById(R.id.chapter_lv);
        boolean listed = false;
        // The adapter is scanned in full, and only CommonBean items are compared by name.
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            Object item = mine.getAdapter().getItem(i);
            listed |= item instanceof CommonBean && "小星星动画".equals(((CommonBean) item).mName);
        }
        assertTrue(listed);

        // A picture book favourited in the picture list is filed under 下载的绘本.
        clickMainTab(main, 0);
        Fragment videoTab = pageOfTab("宝宝看");
        ((LinearLayout) videoTab.getView().findViewById(R.id.titleTabsLayout)).getChildAt(4).performClick();
        idle();
        PullAndLoadListView books = childOf(videoTab, PictureListFragment.class).listView;
        waitUntil(5000, 50, () -> dataRows(books) == 3);
        // Favourites the first of the three picture books.
        books.getChildAt(books.getHeaderViewsCount()).findViewById(R.id.fav_btn).performClick();
        clickMainTab(main, 2);
        mine.performItemClick(mine.getChildAt(4), 4, 0); // 下载的绘本
        idle();
        ListView pictures = mainPage(main).getView().findViewById(R.id.content_lv);
        // Only the one favourited book is filed there, and it is the first book of the list.
        assertEquals(1, dataRows(pictures));
        assertEquals("好饿的毛毛虫", ((CommonBean) pictures.getAdapter().getItem(pictures.getHeaderViewsCount())).mName);
    }

    @Test
    public void theMineListsDeleteAFavouriteAndClearTheRecentsThroughTheDialog() throws Exception {
        // Zero preparation delay and no scheduled error, so each click plays straight away.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        PullAndLoadListView list = openAudioTab();
        int first = list.getHeaderViewsCount();
        for (int i = first; i < first + 2; i++) { // played (so recent), then favourited
            list.performItemClick(list.getChildAt(i), i, 0);
            // One after the first click and two after the second, so each wait matches that
            // click's recent entry.
            int played = i - first + 1;
            waitUntil(5000, 50, () -> recentCount() == played);
            list.getChildAt(i).findViewById(R.id.download_btn).performClick();
            idle();
        }
        clickMainTab(main, 2);
        ListView mine = pageOfTab("我的").getView().findViewById(R.id.chapter_lv);
        // Its rows are the two stories favourited above.
        mine.performItemClick(mine.getChildAt(2), 2, 0); // 下载的故事
        idle();
        ListView rows = mainPage(main).getView().findViewById(R.id.content_lv);
        assertEquals(2, dataRows(rows));
        // In this list, the same button removes the first favourite, leaving only the second
        // story.
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.download_btn).performClick();
        idle();
        assertEquals(1, dataRows(rows));
        assertEquals("小红帽", ((CommonBean) rows.getAdapter().getItem(rows.getHeaderViewsCount())).mName);
        // The store agrees with the screen: one favourite story remains, the second one.
        assertEquals(1, FavDataMgr.instance().queryFavoriteStory().size());
        assertEquals("小红帽", FavDataMgr.instance().queryFavoriteStory().get(0).mName);

        FragmentNavigator.popFragmentOf(main);
        Thread.sleep(500); // the "我的" list's click guard counts on the wall clock
        mine.performItemClick(mine.getChildAt(0), 0, 0); // 最近收听
        idle();
        Fragment recents = mainPage(main);
        ListView recentRows = recents.getView().findViewById(R.id.content_lv);
        // Both played stories appear in recents.
        assertEquals(2, dataRows(recentRows));
        // The right header button opens the clear confirmation dialog.
        recents.getView().findViewById(R.id.iv_right_btn).performClick();
        // The dialog's first child holds its message at index 1 and its button row at index 2.
        CommonDialog dialog = DialogBuilder.get(main, R.id.common_dialog);
        assertEquals("确定要清空列表么？", ((TextView) ((ViewGroup) dialog.getChildAt(0)).getChildAt(1)).getText().toString());
        ((ViewGroup) ((ViewGroup) dialog.getChildAt(0)).getChildAt(2)).getChildAt(0).performClick();
        idle();
        assertEquals(0, dataRows(recentRows));
        assertEquals(0, recentCount());
        // Once the list is empty, the empty indicator shows.
        assertTrue(recents.getView().findViewById(R.id.empty_indicate_tv).isShown());
    }

    @Test
    public void aGradeChangeReloadsTheList() {
        PullAndLoadListView list = openAudioTab();
        // Clears the request record so only requests made after the event are counted.
        ContentServer.clearRequests();
        // DrawerHeaderController posts this when the grade popup closes with a new choice.
        EventBus.getDefault().post(new EmptyMarkers.EmptyMarkerC());
        // The list must reload from a new getlist request and still end with its three rows.
        waitUntil(5000, 50, () -> dataRows(list) == 3 && listRequests() > 0);
    }

    private PullAndLoadListView openAudioTab() {
        startMain();
        return TestHost.openAudioTab(main);
    }

    private void startMain() {
        main = TestHost.startMain();
    }

    private ListView openCategory() {
        // As RecentPlayFragment opens a type-100 cell.
        CommonBean category = new CommonBean.Builder().setRid(40).setRequestType(100).setTitle("分类").build();
        Fragment f = new CategoryFragment();
        f.setArguments(category.toBundle("default", 0));
        // Shown on the main page stack; the three data rows are awaited before the list is
        // returned.
        FragmentNavigator.showMainFragment(f, "");
        idle();
        PullAndLoadListView rows = f.getView().findViewById(R.id.content_lv);
        waitUntil(5000, 50, () -> dataRows(rows) == 3);
        return rows;
    }

    /**
     * Returns the first child fragment of the given type, and fails the test when there is none.
     */
    private static <T extends Fragment> T childOf(Fragment parent, Class<T> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Tab pages are found by the tags they were added with, which are the tab titles.
     */
    private Fragment pageOfTab(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int recentCount() { // queryRecents gives null for none
        // queryRecents is called twice: once for the null check and once for the size.
        return FavDataMgr.instance().queryRecents() == null ? 0 : FavDataMgr.instance().queryRecents().size();
    }

    /**
     * Counts every recorded ContentServer request whose type parameter is getlist.
     */
    private static int listRequests() {
        int n = 0;
        for (ContentServer.Recorded r : ContentServer.requests()) {
            n += "getlist".equals(r.params.get("type")) ? 1 : 0;
        }
        return n;
    }
}

/*
 * Checks that a favourite stored through FavDataMgr's singleton is listed, is found again after
 * the manager is dropped, and stays gone once deleted. Both setUp and tearDown call
 * restartFavourites, which closes and drops the DAO as well, so each test starts with a new
 * database handle. Inside the test, restartManager drops only the manager, so the next instance()
 * call has to read the stored rows back through the same DAO.
 */
package com.melnodex.child.story.data.mgr;

import static com.melnodex.child.story.TestHost.restartFavourites;
import static com.melnodex.child.story.TestHost.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story.data.CommonBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavDataMgrTest {

    /** Drops the manager; the DAO stays, as in one process. */
    private static void restartManager() throws Exception {
        setStatic(FavDataMgr.class, "mController", null);
    }

    @Before
    public void setUp() throws Exception {
        restartFavourites();
    }

    @After
    public void tearDown() throws Exception {
        restartFavourites();
    }

    @Test
    public void favouriteIsListedSurvivesRestartAndIsRemoved() throws Exception {
        // The bean is marked as music (mIsMusic 1), so it must appear in queryFavoriteMusic and
        // never in queryFavoriteStory.
        CommonBean song = new CommonBean(101, 4, "小星星", "");
        song.mIsMusic = 1;
        assertTrue(FavDataMgr.instance().insertFavorite(RuntimeEnvironment.getApplication(), song));
        assertEquals(1, FavDataMgr.instance().queryFavoriteMusic().size());
        assertEquals(1, FavDataMgr.instance().getBean(10).mChildNum);

        restartManager();
        // This is a different object with the same first two constructor values, so isFav can only
        // find it by comparing stored fields, not by identity.
        CommonBean again = new CommonBean(101, 4, "小星星", "");
        assertTrue(FavDataMgr.instance().isFav(again));
        assertEquals("小星星", FavDataMgr.instance().queryFavoriteMusic().get(0).mName);
        assertEquals(0, FavDataMgr.instance().queryFavoriteStory().size());

        // Deletion is checked on the live manager and again after another drop, so the row has to
        // be gone from storage and not only from the manager's memory.
        FavDataMgr.instance().deleteFavorite(FavDataMgr.instance().queryFavoriteMusic().get(0));
        assertFalse(FavDataMgr.instance().isFav(again));
        restartManager();
        assertEquals(0, FavDataMgr.instance().queryFavoriteMusic().size());
    }
}

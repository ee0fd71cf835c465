package com.melnodex.child.story.data.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.database.StoryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FavDataMgrTest {

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Drops the manager (and the DAO, whose database belongs to the previous test's app). */
    private static void restartManager(boolean withDao) throws Exception {
        setStatic(FavDataMgr.class, "mController", null);
        if (withDao) {
            Field helper = StoryDao.class.getDeclaredField("helper");
            helper.setAccessible(true);
            if (helper.get(null) != null) {
                StoryDao.getInstance().closeDatabase();
            }
            setStatic(StoryDao.class, "instance", null);
            setStatic(StoryDao.class, "helper", null);
        }
    }

    @Before
    public void setUp() throws Exception {
        restartManager(true);
    }

    @After
    public void tearDown() throws Exception {
        restartManager(true);
    }

    @Test
    public void favouriteIsListedSurvivesRestartAndIsRemoved() throws Exception {
        CommonBean song = new CommonBean(101, 4, "小星星", "");
        song.mIsMusic = 1;
        assertTrue(FavDataMgr.instance().insertFavorite(RuntimeEnvironment.getApplication(), song));
        assertEquals(1, FavDataMgr.instance().queryFavoriteMusic().size());
        assertEquals(1, FavDataMgr.instance().getBean(10).mChildNum);

        restartManager(false);
        CommonBean again = new CommonBean(101, 4, "小星星", "");
        assertTrue(FavDataMgr.instance().isFav(again));
        assertEquals("小星星", FavDataMgr.instance().queryFavoriteMusic().get(0).mName);
        assertEquals(0, FavDataMgr.instance().queryFavoriteStory().size());

        FavDataMgr.instance().deleteFavorite(FavDataMgr.instance().queryFavoriteMusic().get(0));
        assertFalse(FavDataMgr.instance().isFav(again));
        restartManager(false);
        assertEquals(0, FavDataMgr.instance().queryFavoriteMusic().size());
    }
}

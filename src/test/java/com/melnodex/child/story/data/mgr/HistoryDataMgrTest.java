package com.melnodex.child.story.data.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.playlist.Playlist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HistoryDataMgrTest {

    /** A new process: nothing held in memory, load() not yet used. */
    private static void restart() throws Exception {
        for (String name : new String[]{"mCurPlaylist", "mLoadOnce"}) {
            Field f = HistoryDataMgr.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(HistoryDataMgr.Ins, name.equals("mLoadOnce") ? (Object) false : null);
        }
    }

    @Before
    public void setUp() throws Exception {
        restart();
    }

    @After
    public void tearDown() throws Exception {
        restart();
    }

    @Test
    public void savedPlaylistIsRestoredWithItsPosition() throws Exception {
        CommonBean album = new CommonBean(201, 15, "小星星动画", "");
        DuoList<CommonBean> episodes = new DuoList<>();
        for (int i = 1; i <= 3; i++) {
            CommonBean e = new CommonBean(2010 + i, 16, "小星星 第" + i + "集", "");
            e.setUrl("http://host.invalid/media/video/" + (2010 + i) + ".mp4");
            episodes.add(e);
        }
        HistoryDataMgr.Ins.save(album, 1, episodes);
        HistoryDataMgr.Ins.updateIndex(2);

        // the file is written in the background: restart until it reads back whole
        Playlist restored = null;
        for (int i = 0; i < 100 && (restored == null || restored.size() < 3); i++) {
            Thread.sleep(50);
            restart();
            restored = HistoryDataMgr.Ins.load();
        }
        assertTrue(new File(DirMgr.getDirectory(DirMgr.KWDIR_PLAYLISTS), "lastPlaylist_201").exists());
        assertEquals(201, restored.current.mRid);
        assertEquals(3, restored.size());
        assertEquals("小星星 第3集", restored.getCurrentItem().mName);
        assertEquals("http://host.invalid/media/video/2011.mp4", restored.get(0).getPlayUrl());
        // restored once per process
        assertNull(HistoryDataMgr.Ins.load());
    }
}

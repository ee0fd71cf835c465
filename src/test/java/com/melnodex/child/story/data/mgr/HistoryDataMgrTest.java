/*
 * Checks that HistoryDataMgr.Ins writes an album's episode list and its current position to a
 * file, and that load restores them once in what looks like a new process. restartHistory clears
 * the held playlist and the load-once flag before and after the test, because Ins is static state
 * shared by every test in the sandbox.
 */
package com.melnodex.child.story.data.mgr;

import static com.melnodex.child.story.TestHost.restartHistory;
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

@RunWith(RobolectricTestRunner.class)
public class HistoryDataMgrTest {

    @Before
    public void setUp() throws Exception {
        restartHistory();
    }

    @After
    public void tearDown() throws Exception {
        restartHistory();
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
        // The list is saved at index 1 and then moved to 2. The restored current item must
        // therefore be the third episode, which shows that updateIndex reaches the saved copy.
        HistoryDataMgr.Ins.save(album, 1, episodes);
        HistoryDataMgr.Ins.updateIndex(2);

        // the file is written in the background: restart until it reads back whole
        Playlist restored = null;
        // The loop tries at most 100 times with 50 ms between tries, about 5 s in all. Each try
        // clears the in-memory state first, so load has to read the file instead of returning what
        // save still holds. The loop stops once three items come back.
        for (int i = 0; i < 100 && (restored == null || restored.size() < 3); i++) {
            Thread.sleep(50);
            restartHistory();
            restored = HistoryDataMgr.Ins.load();
        }
        // The file name carries the album's id, 201.
        assertTrue(new File(DirMgr.getDirectory(DirMgr.KWDIR_PLAYLISTS), "lastPlaylist_201").exists());
        assertEquals(201, restored.current.mRid);
        assertEquals(3, restored.size());
        assertEquals("小星星 第3集", restored.getCurrentItem().mName);
        // The first episode's URL must survive the file round trip unchanged.
        assertEquals("http://host.invalid/media/video/2011.mp4", restored.get(0).getPlayUrl());
        // restored once per process
        assertNull(HistoryDataMgr.Ins.load());
    }
}

package com.melnodex.child.story.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnodex.child.story.api.bean.SearchResultBean;
import com.melnodex.child.story.api.parse.ListV1;
import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.api.parse.ResultV4;
import com.melnodex.child.story.base.url.UrlBuilder;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = ContentServer.start();
        ContentServer.setFailure(0);
        UrlBuilder.BASE_HOST = base;
        RetrofitHolder.reset();
    }

    @After
    public void tearDown() {
        ContentServer.setFailure(0);
        RetrofitHolder.reset();
    }

    private static List<String> names(List<CommonBean> list) {
        List<String> out = new ArrayList<>();
        for (CommonBean b : list) {
            out.add(b.mName);
        }
        return out;
    }

    @Test
    public void listRequestPagesThroughTheItems() {
        CommonBean songs = new CommonBean(5, 1, "儿歌", "");
        ResultV1 first = (ResultV1) ContentRequests.buildListCall(songs, 0, 3, false).blockingFirst();
        first.normalize();
        DuoList<CommonBean> page0 = ListConverter.toDuoList(first.getCdnHost(), first.list);
        assertEquals(Arrays.asList("小星星", "两只老虎", "世上只有妈妈好"), names(page0));
        assertTrue(page0.HasMore());
        assertEquals(base + "/media/audio/101.mp3", page0.get(0).getPlayUrl());

        ResultV1 second = (ResultV1) ContentRequests.buildListCall(songs, 1, 3, true).blockingFirst();
        second.normalize();
        DuoList<CommonBean> page1 = ListConverter.toDuoList(second.getCdnHost(), second.list);
        assertEquals(Arrays.asList("拔萝卜"), names(page1));
        assertFalse(page1.HasMore());
    }

    @Test
    public void searchAndAlbumListsResolveTheirItems() {
        SearchResultBean found = ContentRequests.search("老虎", 0, 10).blockingFirst();
        ListV1.normalizeItem(found.list);
        assertEquals(Arrays.asList("两只老虎", "两只老虎 第1集"), names(ListConverter.toDuoList(null, found.list)));

        ResultV4 album = (ResultV4) ContentRequests.getList(201, 0, 10, false).blockingFirst();
        assertEquals(base + "/media/img/201.png", album.toCommonBean().mImgUrl);
        DuoList<CommonBean> episodes = ListConverter.toDuoList(album.getCdnHost(), album.list);
        assertEquals(3, episodes.size());
        assertEquals(base + "/media/video/2011.mp4", episodes.get(0).getPlayUrl());
    }

    @Test
    public void failingServerErrorsAndNavFallsBackToTheCache() throws Exception {
        ContentServer.setFailure(500);
        try {
            ContentRequests.buildListCall(new CommonBean(5, 1, "儿歌", ""), 0, 3, true).blockingFirst();
            fail("a failing server must end in onError");
        } catch (HttpException e) {
            assertEquals(500, e.code());
        }
        // nothing cached yet: the force-cache nav call has no body, PageTypeFrg uses its built-in tabs
        assertNull(ContentRequests.getNavCall(24).execute().body());

        ContentServer.setFailure(0);
        ContentRequests.getNav(24).blockingFirst();
        ContentServer.setFailure(500);
        Response<ResultV1> cached = ContentRequests.getNavCall(24).execute();
        ResultV1 nav = cached.body();
        nav.normalize();
        assertEquals(Arrays.asList("故事", "儿歌", "英语", "诵读"), names(ListConverter.toDuoList(null, nav.nav)));
    }
}

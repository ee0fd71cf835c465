package com.melnodex.child.story.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.TestHost;
import com.melnodex.child.story.data.CommonBean;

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

    @Before
    public void setUp() throws Exception {
        ContentServer.setFailure(0);
        TestHost.pointAt(ContentServer.start());
    }

    @After
    public void tearDown() {
        ContentServer.setFailure(0);
        RetrofitHolder.reset();
    }

    /**
     * Collects the beans' names in list order, so the later assertion checks both the tabs and
     * their order.
     */
    private static List<String> names(List<CommonBean> list) {
        List<String> out = new ArrayList<>();
        for (CommonBean b : list) {
            out.add(b.mName);
        }
        return out;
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
        // One successful nav request fills the cache. The server is then made to fail, so the body
        // returned by the following getNavCall can only come from that cache.
        ContentRequests.getNav(24).blockingFirst();
        ContentServer.setFailure(500);
        Response<ResultV1> cached = ContentRequests.getNavCall(24).execute();
        ResultV1 nav = cached.body();
        nav.normalize();
        // Expected tabs in order: 故事, 儿歌, 英语, 诵读, taken from the cached nav field after normalize.
        assertEquals(Arrays.asList("故事", "儿歌", "英语", "诵读"), names(ListConverter.toDuoList(null, nav.nav)));
    }
}

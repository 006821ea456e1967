package com.raldetec.lib.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.sun.net.httpserver.HttpServer;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.raldetec.lib.http.AostvOkHttpClient;
import com.raldetec.lib.infrustuctrue.ILibLinkCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LibLinkBrokerTest {
    static HttpServer server;
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("raldetec.server", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** What the callback received. */
    static class Result {
        String url;
        HashMap<String, String> headers;
        SimpleExoPlayer player;
        Exception error;
    }

    static Result resolve(String link) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch done = new CountDownLatch(1);
        Result result = new Result();
        new LibLinkBroker().linkBroker(context, link, new ILibLinkCallback() {
            @Override
            public void receivedData(String url, HashMap<String, String> headers, DefaultTrackSelector trackSelector, SimpleExoPlayer player) {
                result.url = url;
                result.headers = headers;
                result.player = player;
                done.countDown();
            }

            @Override
            public void failed(Exception error) {
                result.error = error;
                done.countDown();
            }
        });
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (done.getCount() > 0) fail("no link for " + link);
        return result;
    }

    /** The HTTP status of the resolved link fetched with its headers, as the player's data source fetches it. */
    static int fetch(Result r) throws Exception {
        HttpDataSource source = new Factory().getFactory(RuntimeEnvironment.getApplication(),
                r.headers.get("User-Agent"), r.headers, null).createDataSource();
        try {
            source.open(new DataSpec(Uri.parse(r.url)));
            return source.getResponseCode();
        } finally {
            source.close();
        }
    }

    @Test
    public void plainLinkIsPassedOnWithoutPlayer() throws Exception {
        Result r = resolve(base + "/hls/1.m3u8");
        assertEquals(base + "/hls/1.m3u8", r.url);
        assertNull(r.player);
    }

    @Test
    public void tokenUrl4TakesTheLinkFromThePage() throws Exception {
        assertEquals(base + "/hls/5.m3u8", resolve(base + "/page/4/5|tokenUrl=/4").url);
    }

    @Test
    public void tokenUrl4_4TakesLinkAndHeadersFromThePage() throws Exception {
        Result r = resolve(base + "/page/4_4/2|tokenUrl=/4_4");
        assertEquals(base + "/hls/2.m3u8", r.url);
        assertEquals("StubPlayer", r.headers.get("User-Agent"));
        assertEquals(base + "/", r.headers.get("Referer"));
    }

    @Test
    public void tokenMargeAppendsTheTokenToTheReferer() throws Exception {
        Result r = resolve(base + "/token/3|tokenUrl=/tokenMarge&Referer=" + base + "/hls/");
        assertTrue(r.url, r.url.startsWith(base + "/hls/3.m3u8?token="));
    }

    @Test
    public void otherTokenUrlPostsThePageAndUsesTheAnswer() throws Exception {
        Result r = resolve(base + "/page/4/4|tokenUrl=" + base + "/tokenurl/4");
        assertTrue(r.url, r.url.startsWith(base + "/hls/4.m3u8?token="));
        assertEquals("StubPlayer", r.headers.get("User-Agent"));
        assertEquals(200, fetch(r));
    }

    @Test
    public void aostvLinkSendsItsAuthHeader() throws Exception {
        Result r = resolve(base + "/aostv/8.m3u8");
        assertNotNull(r.headers.get("auth"));
        assertEquals(200, fetch(r));

        // the page client adds the same token as its own auth header
        CompletableFuture<Integer> code = new CompletableFuture<>();
        AostvOkHttpClient.GetRequest(RuntimeEnvironment.getApplication(), base + "/aostv/8.m3u8", new ArrayList<>(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                code.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                code.complete(response.code());
                response.close();
            }
        });
        assertEquals(200, (int) code.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void drmHeadersBuildAPlayerAndAreDropped() throws Exception {
        Result r = resolve(base + "/hls/1.m3u8|drm-url=" + base + "/license&drm-type=0&User-Agent=StubPlayer");
        assertEquals(base + "/hls/1.m3u8", r.url);
        assertNotNull(r.player);
        assertNotNull(LibLinkBroker.drmSessionManager);
        assertEquals("StubPlayer", r.headers.get("User-Agent"));
        assertTrue(r.headers.toString(), r.headers.keySet().stream().noneMatch(k -> k.startsWith("drm-")));
        r.player.release();
    }

    @Test
    public void ytvProviderTakesTheFirstStreamOfItsList() throws Exception {
        Result r = resolve(base + "/ytv/6?type=y-tv");
        assertEquals(base + "/hls/6.m3u8", r.url);
        assertEquals("User-Agent:Mozilla/5.0", r.headers.get("User-Agent"));
    }

    @Test
    public void failedRequestsAndUnreadableAnswersReachTheCallback() throws Exception {
        String down = "http://127.0.0.1:1";
        assertNotNull(resolve(down + "/page/4/5|tokenUrl=/4").error);
        assertNotNull(resolve(base + "/page/4/4|tokenUrl=" + down + "/tokenurl/4").error);
        assertNotNull(resolve(down + "/ytv/6?type=y-tv").error);
        assertNotNull(resolve(base + "/hls/6.m3u8?type=y-tv").error);
    }

    @Test
    public void tcAndTapcLinksTakeTheStreamFromThePageInTheirP() throws Exception {
        assertEquals(base + "/hls/1.m3u8", resolve("https://t.c?p=" + base + "/page/4/1").url);
        assertEquals(base + "/hls/2.m3u8", resolve("https://tap.c?p=" + base + "/page/4/2").url);
    }

    @Test
    public void bingebdLinkComesWithAPlayerAndTheLicencesDrmManager() throws Exception {
        Result r = resolve(base + "/bingebd/7.m3u8");
        assertEquals(base + "/bingebd/7.m3u8", r.url);
        assertNotNull(r.player);
        assertNotNull(LibLinkBroker.drmSessionManager);
        r.player.release();
    }

    @Test
    public void validityCheckStopsAnUnsignedApp() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("expected Mod Detection");
        } catch (NullPointerException e) {
            assertEquals("Mod Detection", e.getMessage());
        }
    }
}

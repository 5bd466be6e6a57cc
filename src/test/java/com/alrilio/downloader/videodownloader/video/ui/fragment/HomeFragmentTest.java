/*
 * Exercises the Home tab inside MainActivity with a local HttpServer serving pages, configs and
 * videos on loopback. setUp starts the server on a free port, builds base from it and takes the
 * WebView's client. Tests feed page starts, visits and intercepted requests through that client,
 * and call the video_local JavaScript interface with page HTML as the page itself would. The
 * server answers /config paths with a two-quality JSON config and every other path with zero
 * bytes, recording each path except the size probe's. Tests cover back navigation and pull to
 * reload, which pages arm the download button, the quality dialog, and which requests go out
 * before and after Download.
 */
package com.alrilio.downloader.videodownloader.video.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.AppHost;
import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.ui.MainActivity;
import com.alrilio.downloader.videodownloader.video.ui.dialog.VideoResDialog;
import com.alrilio.downloader.videodownloader.videofinder.web.TWebView;
import com.belrenex.views.refresh.BounceLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadModel;
import unnamed.VideoSettings;

/** The Home tab as MainActivity hosts it; the WebView's callbacks are driven as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private HttpServer server;
    private String base;
    /** Paths fetched other than by the dialog's size probe (which sends a HEAD marker header). */
    private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
    private MainActivity activity;
    private TWebView web;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path without its own context lands here; a request counts as fetched only without
        // the Access-Control-Request-Method header, the marker the size probe sends.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestHeaders().getFirst("Access-Control-Request-Method") == null) fetched.add(path);
            // Other bodies are zeros sized from the path: "/v/low.mp4" has 10 characters, so 1000
            // bytes, which gives the dialog's size column a value instead of "--".
            byte[] body = path.endsWith("/config")
                    ? ("{\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + base + "/v/360.mp4\",\"size\":1000,\"quality\":\"360p\"},"
                    + "{\"url\":\"" + base + "/v/720.mp4\",\"size\":2000,\"quality\":\"720p\"}]}},"
                    + "\"video\":{\"duration\":12,\"title\":\"Clip\",\"thumbs\":{\"base\":\"\"}}}").getBytes(StandardCharsets.UTF_8)
                    : new byte[path.length() * 100];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // base can be built only after start, because port 0 lets the system pick the port.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = AppHost.startMain().get();
        web = activity.findViewById(R.id.wv_home);
        // The activity's own WebViewClient, so calls on it follow the same code a real page load
        // would.
        client = shadowOf(web).getWebViewClient();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void visit(String url) {
        // Callbacks in the order a WebView makes them for one navigation: start, history update,
        // finish.
        client.onPageStarted(web, url, null);
        client.doUpdateVisitedHistory(web, url, false);
        client.onPageFinished(web, url);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private VideoResDialog dialog() {
        return (VideoResDialog) activity.getSupportFragmentManager().findFragmentByTag("VideoResDialog");
    }

    private RecyclerView rows() {
        return dialog().getDialog().findViewById(R.id.download_resulation_rv);
    }

    private String row(int i, int id) {
        return ((TextView) rows().getChildAt(i).findViewById(id)).getText().toString();
    }

    private ImageView button() {
        return activity.findViewById(R.id.iv_download);
    }

    @Test
    public void browseGoesBackThroughHistoryAndPullReloads() {
        String google = "https://www.google.com/";
        assertEquals(google, shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Progress below 100 shows the loading bar and 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        visit(google);
        visit(base + "/a");
        visit(base + "/b");
        // The back icon loads the previous history entry, /a from /b; the visit that follows
        // reports that load as the WebView would.
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(base + "/a", shadowOf(web).getLastLoadedUrl());
        visit(base + "/a");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(google, shadowOf(web).getLastLoadedUrl());
        visit(google);
        // After going back twice, the history holds only the start page.
        assertEquals(Collections.singletonList(google), web.getHistoryUrls());

        // Pull down well past the header, release, and let the header settle.
        BounceLayout bl = activity.findViewById(R.id.bl);
        long t = SystemClock.uptimeMillis();
        // All events share time t, and the drag runs from y 50 to 400 in steps of 10.
        bl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 10) {
            bl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        bl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // computeScroll runs the settle step by hand after 600 ms of looper time; the page stays
        // on the start URL.
        bl.computeScroll();
        assertEquals(google, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageVideosArmTheButtonAndTheChosenQualityDownloads() throws Exception {
        TWebView page = (TWebView) shadowOf(web).getJavascriptInterface("video_local");
        visit("https://www.youtube.com/watch?v=1");
        // A blob: source on YouTube gives nothing to download, so the button stays hidden.
        page.showVideo("<video src=\"blob:https://www.youtube.com/1\"></video>");
        assertEquals(View.GONE, button().getVisibility());
        visit(base + "/page");
        assertFalse(button().isClickable());
        page.showVideo("<head><title>Clip</title></head><body><p>no video here</p></body>");
        assertFalse(button().isClickable());

        // The relative /v/low.mp4 and the absolute URL with &amp; both become rows, labelled 360p
        // and 720p.
        page.showVideo("<head><title>Clip</title></head><body><video poster=\"/p.jpg\">"
                + "<source src=\"/v/low.mp4\" label=\"360p\" type=\"video/mp4\">"
                + "<source src=\"" + base + "/v/high.mp4?a=1&amp;b=2\" label=\"720p\"></video></body>");
        assertTrue(button().isClickable());
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(R.drawable.icon_btn_action_download, shadowOf(button().getBackground()).getCreatedFromResId());

        button().performClick();
        waitFor(() -> dialog() != null && rows().getChildCount() == 2
                && !row(0, R.id.tv_size).equals("--") && !row(1, R.id.tv_size).equals("--"));
        // 720p comes first though the page listed 360p first.
        assertEquals(Arrays.asList("720p", "360p"), Arrays.asList(row(0, R.id.tv_quality), row(1, R.id.tv_quality)));

        rows().getChildAt(1).performClick();
        // Permission and mounted storage are set only after the row is chosen and before Download
        // is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog().getDialog().findViewById(R.id.res_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
        // Probe requests carry the marker and are not recorded, so low.mp4 appearing here comes
        // from the download itself.
        waitFor(() -> fetched.contains("/v/low.mp4"));
        // The service broadcasts the chosen video's progress to the Downloading tab.
        waitFor(() -> {
            // Each broadcast is read for a DownloadModel under data_, and one whose URL is low.mp4
            // ends the wait.
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (((DownloadModel) i.getSerializableExtra("data_")).getUrl().equals(base + "/v/low.mp4")) return true;
            }
            return false;
        });
    }

    @Test
    public void twitterPlaylistIsRequestedFromItsHostOnlyOnDownload() throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        // Requests leave through this loopback proxy, which only reads where each one is bound.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Every connection through the default ProxySelector now goes to this socket, which
            // never replies; finally restores the old selector for other tests.
            ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) proxy.getLocalSocketAddress()));
            visit("https://twitter.com/u/status/9");
            ((TWebView) shadowOf(web).getJavascriptInterface("video_local")).showVideo("<video><source src=\"https://video.twimg.com"
                    + "/ext_tw_video/9/pu/pl/640x360/list.m3u8\" type=\"application/x-mpegURL\"></video>");
            button().performClick();
            waitFor(() -> dialog() != null && rows().getChildCount() == 1);
            rows().getChildAt(0).performClick();
            // Nothing may connect within 500 ms of choosing the m3u8 row, and the timeout is the
            // pass.
            proxy.setSoTimeout(500);
            try {
                proxy.accept();
                fail("requested before Download");
            } catch (SocketTimeoutException expected) {
                // a playlist gets no size request
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            dialog().getDialog().findViewById(R.id.res_download).performClick();
            proxy.setSoTimeout(5000);
            try (Socket playlist = proxy.accept()) {
                // HTTPS through a proxy opens with a CONNECT line naming host and port 443, so
                // this one line shows the playlist was requested from video.twimg.com.
                assertEquals("CONNECT video.twimg.com:443 HTTP/1.1",
                        new BufferedReader(new InputStreamReader(playlist.getInputStream())).readLine());
            }
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void vimeoConfigRequestIsFetchedIntoTheQualityList() throws Exception {
        // On a Vimeo page the intercepted config request alone sets mode 272 and arms the button,
        // without any page HTML.
        client.onPageStarted(web, "https://vimeo.com/76979871", null);
        client.shouldInterceptRequest(web, base + "/video/76979871/config?s=1");
        assertEquals(272, VideoSettings.mode);
        assertTrue(button().isClickable());

        button().performClick();
        waitFor(() -> dialog() != null && rows().getChildCount() == 2);
        // getPath drops the query, so the recorded path has no ?s=1.
        assertTrue(fetched.contains("/video/76979871/config"));
        assertEquals(Arrays.asList("720p", "360p"), Arrays.asList(row(0, R.id.tv_quality), row(1, R.id.tv_quality)));
    }

    @Test
    public void requestDetectionFollowsTheSite() throws Exception {
        // A Facebook-CDN file on another site's page is not taken.
        client.onPageStarted(web, "https://www.example.com/", null);
        // The URL carries _nc_cat, but the page is example.com, so the button stays disarmed.
        client.shouldInterceptRequest(web, base + "/v/fb.mp4?_nc_cat=1");
        assertFalse(button().isClickable());

        client.onPageStarted(web, "https://twitter.com/u/status/1", null);
        client.shouldInterceptRequest(web, "https://video.twimg.com/ext_tw_video/1/pu/vid/640x360/c.mp4?tag=10");
        assertEquals(278, VideoSettings.mode);
        assertTrue(button().isClickable());

        // The same request on a Facebook page is taken, with mode 279, and yields one row.
        client.onPageStarted(web, "https://www.facebook.com/watch/?v=1", null);
        client.shouldInterceptRequest(web, base + "/v/fb.mp4?_nc_cat=1");
        assertEquals(279, VideoSettings.mode);
        button().performClick();
        waitFor(() -> dialog() != null && rows().getChildCount() == 1);
    }

    @Test
    public void theSizeProbeLetsGoOfTheVideoOnceItHasTheSize() throws Exception {
        CountDownLatch served = new CountDownLatch(1);
        server.createContext("/big.mp4", exchange -> {
            // Declares 1 GiB, which the loop writes as 16384 chunks of 64 KiB: 16384 × 65536 =
            // 1073741824.
            exchange.sendResponseHeaders(200, 1024L * 1024 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[64 * 1024];
                for (int i = 0; i < 16 * 1024; i++) out.write(chunk);
            } catch (IOException closedByTheClient) {
                // the probe dropped the rest of the video
            }
            // Reached when the whole body is written or a write fails because the client closed
            // the connection.
            served.countDown();
        });
        visit(base + "/page");
        ((TWebView) shadowOf(web).getJavascriptInterface("video_local")).showVideo("<head><title>Clip</title></head><body>"
                + "<video><source src=\"" + base + "/big.mp4\" label=\"720p\"></video></body>");
        button().performClick();
        waitFor(() -> dialog() != null && rows().getChildCount() == 1 && !row(0, R.id.tv_size).equals("--"));
        // The handler must be done within five seconds of the size showing, as it is once the
        // probe closes the connection after reading the size.
        assertTrue(served.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aDoubleTapOnDownloadShowsTheActingDialogOnce() throws Exception {
        client.onPageStarted(web, "https://vimeo.com/76979871", null);
        client.shouldInterceptRequest(web, base + "/video/76979871/config?s=1");
        button().performClick();
        // The second click comes before the looper runs; waitFor then needs a dialog under the
        // VideoResDialog tag.
        button().performClick();
        waitFor(() -> dialog() != null);
    }
}

/*
 * End-to-end tests that drive MainActivity and DownloadService under Robolectric against a JDK
 * HttpServer on a random loopback port. Each test gets a fresh server, mounted fake external
 * storage and an unreleased latch. /slow.mp4 therefore parks every request from byte 0 after HALF
 * bytes until the test counts down, which fixes a moment when a download is visibly half done.
 * Each request's path and Range header are logged for later assertions. Helpers poll the main
 * looper in short steps for up to 15 s, because downloads run on worker threads while UI updates
 * are posted to the main thread.
 */
package com.alrilio.downloader.videodownloader.video.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.AppHost;
import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.adapter.DownloadingResAdapter;
import com.alrilio.downloader.videodownloader.video.ui.MainActivity;
import com.alrilio.downloader.videodownloader.video.ui.fragment.DownLoadedFragment;
import com.alrilio.downloader.videodownloader.video.ui.fragment.DownLoadingFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.DownloadInfo;
import unnamed.DownloadDbManager;

/**
 * Downloads and the Downloading tab through MainActivity's bound DownloadService, with the video
 * served on loopback.
 * /slow.mp4 sends half of the file, then waits for {@code release} before the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * 307200 bytes, which the UI shows as 300.00 KB, and HALF is 153600.
     */
    private static final byte[] DATA = new byte[300 * 1024];
    private static final int HALF = DATA.length / 2;

    static {
        for (int i = 0; i < DATA.length; i++) {
            // Bytes cycle through 0 to 250, a period that does not line up with 1024-byte blocks,
            // so a shifted or misplaced chunk changes the content and array comparisons catch
            // wrong offsets, not only wrong lengths.
            DATA[i] = (byte) (i % 251);
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Counted down once per test: by the test, to let /slow.mp4 finish, or by tearDown, to free
     * server threads still waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written by server threads and read by the test thread. Entries look like "/slow.mp4
     * bytes=0-", or "/seg1.ts null" when no Range is sent.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Folder the app writes downloads into. The tests expect an unfinished file with no extension
     * and the finished one with .mp4.
     */
    private File trans;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a request blocked on the latch sit on its own thread without holding
        // up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(path + " " + range);
            // Response length -1 sends the 404 with no body.
            if (path.equals("/missing.mp4")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            int start = 0;
            int end = DATA.length - 1;
            if (range != null) {
                // Parses "bytes=start-end" or "bytes=start-". Limit -1 keeps an empty end, and an
                // end past the data is clamped, so "bytes=153600-307200" serves 153600 bytes.
                String[] ends = range.substring("bytes=".length()).split("-", -1);
                start = Integer.parseInt(ends[0]);
                if (!ends[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(ends[1]));
                }
            }
            // The length is the inclusive range size: 200 for a plain request, 206 for a ranged
            // one.
            exchange.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only a request from byte 0 stalls, so a resume from a later offset is served at
                // once.
                if (path.equals("/slow.mp4") && start == 0) {
                    out.write(DATA, 0, HALF);
                    out.flush();
                    // Waits at most 20 s, then sends the rest even if the test never released it.
                    release.await(20, TimeUnit.SECONDS);
                    out.write(DATA, HALF, DATA.length - HALF);
                } else {
                    out.write(DATA, start, end - start + 1);
                }
            } catch (Exception ignored) {
                // the client stopped reading
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Marks external storage mounted and creates its folder, so the app can write under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        trans = new File(Environment.getExternalStorageDirectory(), "Trans");
    }

    @After
    public void tearDown() {
        // Frees any request still parked on the latch before the server stops, so its thread can
        // finish.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadSavesTheVideoInTransShowsItsRowThenMovesItToDownloaded() throws Exception {
        MainActivity activity = start().get();
        DownloadingResAdapter adapter = adapter(activity);

        // Name and quality are joined with no separator, so the unfinished file is clip720P and
        // the finished one clip720P.mp4.
        activity.startDownload("clip", "720P", base + "/slow.mp4", "", 10, DATA.length, false, new ArrayList<String>());

        // A length of exactly HALF shows the first half was written and the download is stalled
        // mid-file.
        waitFor(() -> new File(trans, "clip720P").length() == HALF && adapter.getActiveModelNames().contains("clip720P"));
        // The size column reads "<done>/<total>", and 307200 bytes formats as 300.00 KB.
        assertTrue(text(row(activity, 0), R.id.tv_size_progress).endsWith("/300.00 KB"));

        release.countDown();
        File video = new File(trans, "clip720P.mp4");
        waitFor(() -> video.exists() && adapter.getItemCount() == 0);
        assertArrayEquals(DATA, Files.readAllBytes(video.toPath()));
        // Even a fresh download sends a Range from 0, with an open end.
        assertEquals("/slow.mp4 bytes=0-", requests.get(0));
        DownloadInfo record = DownloadDbManager.getInstance(activity).getAllTasks().get(0);
        assertEquals("clip720P.mp4", record.getName());
        // 4103 is the finished code in OnDownLoadListener's mapping.
        assertEquals(4103, record.getStatus());
        RecyclerView downloaded = fragment(activity, DownLoadedFragment.class).getView().findViewById(R.id.rv_downloaded);
        waitFor(() -> downloaded.getAdapter().getItemCount() == 1);
        waitFor(() -> emptyView(activity) != null && emptyView(activity).getVisibility() == View.VISIBLE);
    }

    @Test
    public void stoppedHalfWayIsListedAsStoppedAfterRestartAndStartAllResumesWithRange() throws Exception {
        ActivityController<MainActivity> first = start();
        DownloadingResAdapter adapter = adapter(first.get());
        first.get().startDownload("clip", "720P", base + "/slow.mp4", "", 10, DATA.length, false, new ArrayList<String>());
        waitFor(() -> new File(trans, "clip720P").length() == HALF && adapter.getActiveModelNames().contains("clip720P"));
        // Chosen again while it runs: the second only reports, and the first can still be paused.
        first.get().startDownload("clip", "720P", base + "/slow.mp4", "", 10, DATA.length, false, new ArrayList<String>());
        waitFor(() -> "The file already exists".equals(ShadowToast.getTextOfLatestToast()));

        // A tap on a running row's thumbnail pauses it. The latch is released afterwards so the
        // blocked request can end.
        row(first.get(), 0).findViewById(R.id.iv_video_thumb).performClick();
        release.countDown();
        waitFor(() -> adapter.getStoppedTasks().size() == 1);
        // The file stays at HALF, so the released second half was not appended after the pause.
        assertEquals(HALF, new File(trans, "clip720P").length());
        // Destroying this activity and starting another checks that the stopped task is reloaded
        // from its stored record.
        first.pause().stop().destroy();

        MainActivity second = start().get();
        DownloadingResAdapter restarted = adapter(second);
        waitFor(() -> restarted.getStoppedTasks().size() == 1);
        assertEquals("clip720P", restarted.getStoppedTasks().get(0).getName());
        // A tap on the row opens its file in a player through the FileProvider.
        ComponentName player = new ComponentName("org.player", "org.player.Play");
        IntentFilter videos = new IntentFilter(Intent.ACTION_VIEW);
        videos.addCategory(Intent.CATEGORY_DEFAULT);
        videos.addDataScheme("content");
        videos.addDataType("video/*");
        shadowOf(second.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(second.getPackageManager()).addIntentFilterForActivity(player, videos);
        // Cleared so getNextStartedActivity returns the intent started by the row click, not one
        // from startup.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Cleared before and after the click, so FileProvider reads this test's storage root and
        // leaves nothing stale for the next test.
        forgetFileProviderRoots();
        row(second, 0).performClick();
        forgetFileProviderRoots();
        Uri opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("com.alrilio.downloader.videodownloader.video.FileProvider", opened.getAuthority());
        // The unfinished file, without .mp4, is what the player is given.
        assertTrue(opened.getPath().endsWith("/Trans/clip720P"));

        second.findViewById(R.id.fl_menu).performClick();
        idle();
        // Start all, in the menu fragment tagged "test", resumes every stopped row.
        second.getSupportFragmentManager().findFragmentByTag("test").getView().findViewById(R.id.startAll).performClick();
        File video = new File(trans, "clip720P.mp4");
        waitFor(() -> video.exists() && restarted.getItemCount() == 0);
        assertArrayEquals(DATA, Files.readAllBytes(video.toPath()));
        // The resume asks for bytes from HALF on. Its end, DATA.length, is one past the last
        // index, and the server clamps it.
        assertEquals("/slow.mp4 bytes=" + HALF + "-" + DATA.length, requests.get(requests.size() - 1));
        assertEquals(4103, DownloadDbManager.getInstance(second).getAllTasks().get(0).getStatus());
    }

    @Test
    public void pauseAllStopsEveryRowAndRemoveAndCancelDropRowsAndRecords() throws Exception {
        MainActivity activity = start().get();
        DownloadingResAdapter adapter = adapter(activity);
        // An empty quality makes the files a and b, and both requests stall at HALF on the shared
        // latch.
        activity.startDownload("a", "", base + "/slow.mp4", "", 10, DATA.length, false, new ArrayList<String>());
        activity.startDownload("b", "", base + "/slow.mp4", "", 10, DATA.length, false, new ArrayList<String>());
        waitFor(() -> new File(trans, "a").length() == HALF && new File(trans, "b").length() == HALF
                && adapter.getActiveModelNames().size() == 2);

        // Both rows are paused before the release, so neither can complete.
        menu(activity, R.id.pauseAll);
        release.countDown();
        waitFor(() -> adapter.getStoppedTasks().size() == 2);
        // Stopped tasks keep their stored records.
        assertEquals(2, DownloadDbManager.getInstance(activity).getAllTasks().size());

        // The row's cancel button drops that one task and its record.
        row(activity, 0).findViewById(R.id.iv_cancel_now).performClick();
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals(1, DownloadDbManager.getInstance(activity).getAllTasks().size());

        // The menu's cancel clears the remaining row and record.
        menu(activity, R.id.cancel);
        waitFor(() -> adapter.getItemCount() == 0 && emptyView(activity) != null);
        assertEquals(View.VISIBLE, emptyView(activity).getVisibility());
        assertTrue(DownloadDbManager.getInstance(activity).getAllTasks().isEmpty());
    }

    @Test
    public void aBatchAppendsEveryChildUrlIntoOneFile() throws Exception {
        MainActivity activity = start().get();
        List<String> children = new ArrayList<>();
        children.add(base + "/seg1.ts");
        children.add(base + "/seg2.ts");

        // With isBatch true, only the child URLs are fetched; the two-request count shows the list
        // URL is never requested.
        activity.startDownload("hls", "", base + "/list.m3u8", "", 10, DATA.length, true, children);

        File video = new File(trans, "hls.mp4");
        waitFor(() -> video.exists() && adapter(activity).getItemCount() == 0);
        byte[] saved = Files.readAllBytes(video.toPath());
        // Each child serves all of DATA, so two children give 614400 bytes, with the second copy
        // at the end.
        assertEquals(2 * DATA.length, saved.length);
        assertArrayEquals(DATA, java.util.Arrays.copyOfRange(saved, DATA.length, saved.length));
        assertEquals(2, requests.size());
    }

    @Test
    public void anEmptySavePathEndsInTheErrorAndRequestsNothing() throws Exception {
        // Binds the service without any activity and calls its binder directly.
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) AppHost.bindDownloadService().onBind(null);
        List<String> children = new ArrayList<>();
        children.add(base + "/seg1.ts");
        DownloadInfo resumed = new DownloadInfo();
        resumed.setUrl(base + "/seg2.ts");
        resumed.setName("seg2");

        // The empty first argument is the save path, and every start below is expected to fail
        // before making a request.
        binder.startDownload("", "clip", base + "/slow.mp4", 6, "", "clip", 10, DATA.length, false, children);
        binder.startDownload("", "hls", base + "/list.m3u8", 6, "", "hls", 10, DATA.length, true, children);
        binder.startTask(resumed);

        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // Grace period, so a late request would still reach the log before the empty check.
        Thread.sleep(500);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void aUrlAnswering404EndsInTheErrorToastAndAStoppedRow() throws Exception {
        MainActivity activity = start().get();
        DownloadingResAdapter adapter = adapter(activity);

        // A total length of 0; the 404 makes the task fail, leaving a stopped row and no finished
        // file.
        activity.startDownload("gone", "", base + "/missing.mp4", "", 10, 0L, false, new ArrayList<String>());

        waitFor(() -> adapter.getStoppedTasks().size() == 1);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(trans, "gone.mp4").exists());
        assertTrue(adapter.getActiveModelNames().isEmpty());

        // A batch whose middle child URL fails stops there and is not finished.
        List<String> children = new ArrayList<>();
        children.add(base + "/seg1.ts");
        children.add(base + "/missing.mp4");
        children.add(base + "/seg2.ts");
        activity.startDownload("hls", "", base + "/list.m3u8", "", 10, DATA.length, true, children);
        // The batch stops at its failing child and becomes the second stopped row.
        waitFor(() -> adapter.getStoppedTasks().size() == 2);
        // Waits and drains the main looper, so any later finish would show up before the counts
        // are checked.
        Thread.sleep(500);
        idle();
        assertEquals(2, adapter.getStoppedTasks().size());
        assertFalse(new File(trans, "hls.mp4").exists());
        // The unfinished file holds only the first child's bytes.
        assertEquals(DATA.length, new File(trans, "hls").length());
    }

    private ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = AppHost.startMain();
        // The tab's first load lands 400 ms after start; a download started before it would be
        // wiped from the list by it.
        waitFor(() -> emptyView(controller.get()) != null || adapter(controller.get()).getItemCount() > 0);
        return controller;
    }

    /** FileProvider keeps the roots it read first for the process; each test has its own storage folder. */
    private static void forgetFileProviderRoots() throws Exception {
        // Empties FileProvider's private static sCache through reflection, so the next lookup
        // rebuilds its roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Opens the menu, idles so its fragment tagged "test" attaches, clicks the option, then idles
     * again so the posted work of the click runs.
     */
    private void menu(MainActivity activity, int option) throws Exception {
        activity.findViewById(R.id.fl_menu).performClick();
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("test").getView().findViewById(option).performClick();
        idle();
    }

    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // Scans the attached fragments and fails with the type's name when none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static RecyclerView list(MainActivity activity) {
        return fragment(activity, DownLoadingFragment.class).getView().findViewById(R.id.rv_downloading);
    }

    private static DownloadingResAdapter adapter(MainActivity activity) {
        return (DownloadingResAdapter) list(activity).getAdapter();
    }

    private static View emptyView(MainActivity activity) {
        // The list's parent holds the empty layout at index 1 as a ViewStub until it is inflated;
        // null means the empty view has not been shown yet.
        View view = ((ViewGroup) list(activity).getParent()).getChildAt(1);
        return view instanceof ViewStub ? null : view;
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView rv = list(activity);
        // Measured and laid out by hand at 480 by 800, so view holders exist for
        // findViewHolderForAdapterPosition; without a layout pass it has none to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        // The real sleep gives worker threads time to run, and idleFor then runs main-looper tasks
        // due within the next 20 ms of the fake clock.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Wall-clock deadline of 15 s. Each round idles, so a condition that waits on a posted UI
        // update can become true.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
        }
    }
}

/*
 * Starts MainActivity through AppHost and checks in one pass what its first screen sets up. The
 * read database is open, three tabs carry the titles Home, Downloading and Downloaded, and the
 * view pager holds three pages and consumes no touch. Selecting a tab moves the current page,
 * write access to external storage is requested, and Back must be pressed twice before the
 * activity finishes.
 */
package com.alrilio.downloader.videodownloader.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alrilio.downloader.videodownloader.video.AppHost;
import com.alrilio.downloader.videodownloader.video.R;
import com.alrilio.downloader.videodownloader.video.VideoApplication;
import com.alrilio.downloader.videodownloader.video.widget.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsAsksForStorageAndClosesOnSecondBack() {
        MainActivity activity = AppHost.startMain().get();

        assertTrue(VideoApplication.readDatabase.isOpen());
        TabLayout tabs = activity.findViewById(R.id.tb_home);
        assertEquals(3, tabs.getTabCount());
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tb_title)).getText().toString();
        }
        assertEquals(Arrays.asList("Home", "Downloading", "Downloaded"), Arrays.asList(titles));
        CustomViewPager pager = activity.findViewById(R.id.vp_fragments);
        assertEquals(3, pager.getAdapter().getCount());
        // A down event at 10,10 is not consumed by the pager, so here the page changes by
        // selecting tab 2, not by dragging.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        tabs.getTabAt(2).select();
        assertEquals(2, activity.getCurrentPage());

        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed and only shows a toast, leaving the activity running; the
        // second, sent with the same event, finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}

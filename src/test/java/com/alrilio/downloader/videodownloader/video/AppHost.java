/*
 * Test helpers that make binding to DownloadService work under Robolectric. A real service
 * instance is created, and its onBind binder is registered with the shadow application for that
 * component. Any later bindService to DownloadService then connects to it. startMain does this
 * before building MainActivity.
 */
package com.alrilio.downloader.videodownloader.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alrilio.downloader.videodownloader.video.service.DownloadService;
import com.alrilio.downloader.videodownloader.video.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the part of Android in the tests: bindService is answered, as on a device, with the
 * binder of a created DownloadService (Robolectric answers with none unless told).
 */
public final class AppHost {

    private AppHost() {
    }

    public static DownloadService bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so the binder handed out belongs to a fully
        // created service.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));
        return service;
    }

    /** MainActivity started as the launcher starts it, bound to its DownloadService. */
    public static ActivityController<MainActivity> startMain() {
        // Registered first, so a binding the activity requests while it is being set up finds the
        // service.
        bindDownloadService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}

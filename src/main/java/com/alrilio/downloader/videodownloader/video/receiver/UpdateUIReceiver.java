/*
 * Passes download-status broadcasts on to a Handler. onReceive drops the intent unless a handler
 * was given, the intent's package and action both equal this app's UI values, and its "flag_"
 * extra is one of 272 to 277. When all of these hold, it sends the handler a new Message whose
 * what is that flag and whose obj is the "data_" extra. DownloadService sends exactly such
 * intents.
 */
package com.alrilio.downloader.videodownloader.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class UpdateUIReceiver extends BroadcastReceiver {
    /**
     * Stays null when the no-argument constructor is used, and then onReceive ignores every
     * broadcast.
     */
    private Handler handler;

    public UpdateUIReceiver() {
        this(null);
    }

    public UpdateUIReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler == null) {
            return;
        }
        // The empty checks come first, so the equals calls below never run on a null package or
        // action.
        if (TextUtils.isEmpty(intent.getPackage())) {
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (!intent.getPackage().equals("com.alrilio.downloader.videodownloader.video") || !intent.getAction().equals(
                "com.alrilio.downloader.videodownloader.video.UI")) {
            return;
        }
        // Forward the download status to the handler, the broadcast flag becomes Message.what
        Message msg = new Message();
        // An intent without "flag_" yields -1, which matches no case, so no message is sent and
        // the Message built above is dropped.
        int flag = intent.getIntExtra("flag_", -1);
        switch (flag) {
            case 272:
                msg.what = 272;
                msg.obj = intent.getSerializableExtra("data_");
                handler.sendMessage(msg);
                break;
            case 273:
                msg.what = 273;
                msg.obj = intent.getSerializableExtra("data_");
                handler.sendMessage(msg);
                break;
            case 274:
                msg.what = 274;
                msg.obj = intent.getSerializableExtra("data_");
                handler.sendMessage(msg);
                break;
            case 275:
                msg.what = 275;
                msg.obj = intent.getSerializableExtra("data_");
                handler.sendMessage(msg);
                break;
            case 276:
                msg.what = 276;
                msg.obj = intent.getSerializableExtra("data_");
                handler.sendMessage(msg);
                break;
            case 277:
                msg.what = 277;
                msg.obj = intent.getSerializableExtra("data_");
                handler.sendMessage(msg);
                break;
        }
    }
}

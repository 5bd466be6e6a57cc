/*
 * Shows short toasts through the application context, so callers need no Context of their own.
 */
package unnamed;

import android.widget.Toast;

import com.alrilio.downloader.videodownloader.video.VideoApplication;

/**
 * 提示
 */
public class ToastUtils {

    public static void show(CharSequence text) {
        Toast.makeText(VideoApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}

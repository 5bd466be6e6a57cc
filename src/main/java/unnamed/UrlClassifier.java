/*
 * Derives a site name from the second-to-last label of a URL's host, and maps a few such names to
 * download modes. getSiteType builds on getSiteName, so both follow the same host rules.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Names the site of a URL by its host, and gives the download mode (see VideoSettings.mode) that
 * handles that site's videos.
 */
public class UrlClassifier {

    /**
     * The host's label before its top-level domain, e.g. "https://player.vimeo.com/video/1" gives
     * "vimeo". Never null: a URL without a host gives "".
     */
    public static String getSiteName(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String host = Uri.parse(url).getHost();
        if (host == null) return "";
        String[] labels = host.split("\\.");
        return labels.length > 1 ? labels[labels.length - 2] : host;
    }

    /**
     * 278 for Twitter and its video host, 279 for Facebook, Instagram and their video host, 0 for
     * any other site.
     */
    public static int getSiteType(String url) {
        // A String switch compares with equals, and getSiteName never returns null, so every URL
        // reaches a case or the default.
        switch (getSiteName(url)) {
            case "twitter":
            case "twimg":
                return 278;
            case "facebook":
            case "instagram":
            case "fbcdn":
                return 279;
            default:
                return 0;
        }
    }
}

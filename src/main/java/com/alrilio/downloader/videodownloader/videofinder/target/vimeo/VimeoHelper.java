/*
 * Static checks for Vimeo: a scan of a list of site URLs, and a test of one request URL against
 * the config path pattern.
 */
package com.alrilio.downloader.videodownloader.videofinder.target.vimeo;

import java.util.regex.Pattern;

/**
 * Recognises Vimeo among the configured sites and the player's config request, whose JSON lists
 * the video's files (see VimeoVideoInfoModel).
 */
public class VimeoHelper {
    private static final Pattern CONFIG_URL = Pattern.compile("/video/\\d+/config");

    /**
     * A null array and null entries are skipped; any URL with "vimeo" anywhere in it counts, as a
     * plain substring match.
     */
    public static boolean containVimeoUrl(String[] urls) {
        if (urls == null) return false;
        for (String url : urls) {
            if (url != null && url.contains("vimeo")) return true;
        }
        return false;
    }

    /**
     * True for the player's config request, e.g. "https://player.vimeo.com/video/76979871/config".
     */
    public static boolean isVimeoVideoUrlInfo(String url) {
        return url != null && CONFIG_URL.matcher(url).find();
    }
}

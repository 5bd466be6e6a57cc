/*
 * Receives page HTML through the video_local bridge, finds video and source tags with regular
 * expressions, and passes one VideoBean per distinct absolute src to the VideoCallBack. currentUrl
 * is the base for relative sources and every bean's pageUrl, so it must hold the page's URL before
 * that page's HTML arrives.
 */
package com.alrilio.downloader.videodownloader.videofinder.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alrilio.downloader.videodownloader.videofinder.VideoBean;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.VideoSettings;

/**
 * WebView that keeps its own page URL and visit history, and finds the video sources in the page
 * HTML that VideoWebViewClient sends to window.video_local.showVideo.
 */
public class TWebView extends WebView {
    /**
     * Matches opening tags only; group 1, the tag name, tells a video tag from a source tag.
     */
    private static final Pattern VIDEO_TAG = Pattern.compile("<(video|source)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    /**
     * Written on page start and finish, read on the request thread by shouldInterceptRequest.
     */
    private volatile String currentUrl;
    /**
     * getHistoryUrls returns this list itself, so a caller's trimming changes it here.
     */
    private List<String> historyUrls = new ArrayList<>();
    private VideoCallBack callBack;

    public TWebView(Context context) {
        this(context, null);
    }

    public TWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Exposes this object to page scripts as video_local; showVideo is the method marked for
        // the bridge.
        addJavascriptInterface(this, "video_local");
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    /**
     * Visited URLs in visit order; HomeFragment trims the last two entries when it goes back.
     */
    public List<String> getHistoryUrls() {
        return historyUrls;
    }

    public VideoCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(VideoCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Adds a visit unless it repeats the last one, as a reload does.
     */
    public void updateVisitedUrl(String url) {
        // Visits A, A, B, A give [A, B, A]: only back-to-back repeats are dropped.
        if (historyUrls.isEmpty() || !historyUrls.get(historyUrls.size() - 1).equals(url)) {
            historyUrls.add(url);
        }
    }

    /**
     * Called from the page's JavaScript on the WebView's JavaScript thread. Only a page with at
     * least one video source reaches the callback, with mode 274 set.
     */
    @JavascriptInterface
    public void showVideo(String html) {
        List<VideoBean> videos = findVideos(html);
        if (!videos.isEmpty() && callBack != null) {
            VideoSettings.mode = 274;
            callBack.onVideosFound(videos);
        }
    }

    /**
     * One VideoBean per distinct http or https src of a video or source tag, resolved against the
     * page URL. A source takes the poster of the video tag before it; the quality is the tag's
     * label or res, else the file name. An HLS playlist on video.twimg.com is a video in pieces
     * whose videoUrl is its path and query, since HomeFragment puts the host back in front.
     */
    private List<VideoBean> findVideos(String html) {
        List<VideoBean> videos = new ArrayList<>();
        if (html == null) return videos;
        Matcher titleMatcher = TITLE.matcher(html);
        String title = titleMatcher.find() ? titleMatcher.group(1).trim() : "";
        // Keeps first-seen order and drops a repeated resolved URL, so one file named in two tags
        // gives one bean.
        Set<String> urls = new LinkedHashSet<>();
        // Carries the last video tag's poster to the source tags after it; a later video tag
        // without a poster resets it to empty.
        String poster = "";
        Matcher tag = VIDEO_TAG.matcher(html);
        while (tag.find()) {
            String element = tag.group();
            if (tag.group(1).equalsIgnoreCase("video")) {
                poster = resolve(attribute(element, "poster"));
            }
            String src = attribute(element, "src");
            // A video tag whose files are in child source tags has no src and adds nothing itself.
            if (TextUtils.isEmpty(src)) continue;
            String url = resolve(src);
            // Drops results that are not http or https, such as data or blob sources, and any URL
            // already added.
            if (!url.startsWith("http://") && !url.startsWith("https://") || !urls.add(url)) continue;
            Uri uri = Uri.parse(url);
            // Example: a src on video.twimg.com with path /ext/a.m3u8 and query t=1 gives isPiece
            // true and videoUrl /ext/a.m3u8?t=1.
            boolean isPiece = "video.twimg.com".equals(uri.getHost()) && uri.getPath().contains(".m3u8");
            String quality = attribute(element, "label");
            if (TextUtils.isEmpty(quality)) quality = attribute(element, "res");
            // A src ending in /v/clip.mp4 with no label or res gets quality clip.mp4.
            if (TextUtils.isEmpty(quality)) quality = uri.getLastPathSegment();
            String pathAndQuery = uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
            videos.add(new VideoBean(currentUrl, isPiece ? pathAndQuery : url, 0, 0, poster, title, "", quality, isPiece,
                    attribute(element, "type"), new ArrayList<String>()));
        }
        return videos;
    }

    private static String attribute(String element, String name) {
        // Needs whitespace before the name, so data-src is not read as src; only quoted values
        // match, only &amp; is unescaped, and a missing attribute gives an empty string.
        Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(element);
        return matcher.find() ? matcher.group(1).replace("&amp;", "&") : "";
    }

    private String resolve(String src) {
        if (TextUtils.isEmpty(src)) return src;
        try {
            // Example: page path /p/x.html with src ../v.mp4 resolves to /v.mp4 on the page's
            // host; an absolute src stays as it is.
            return new URL(new URL(currentUrl), src).toString();
        } catch (MalformedURLException e) {
            return src;
        }
    }

    public interface VideoCallBack {
        void onVideosFound(List<VideoBean> videos);
    }
}

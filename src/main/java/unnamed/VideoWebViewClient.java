/*
 * WebViewClient for a TWebView that watches page loads and resource requests for video addresses
 * and passes them to subclass hooks. It keeps the view's current URL updated when a page starts or
 * finishes. A history update to a different URL is handled as a finished page. When the configured
 * urls pass the helper check, each intercepted request is matched. A match sets
 * VideoSettings.mode, then calls onVimeoVideoFound, onMp4Found or onCatVideoFound. After each
 * finished page, script passes the page HTML to the page's video_local.showVideo function.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrilio.downloader.videodownloader.videofinder.target.vimeo.VimeoHelper;
import com.alrilio.downloader.videodownloader.videofinder.web.TWebView;

public abstract class VideoWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ((TWebView) view).setCurrentUrl(url);

    }

    private String pendingVideoUrl;

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        TWebView webView = (TWebView) view;
        webView.updateVisitedUrl(url);
        // A history change to a URL other than the current one runs onPageFinished. That updates
        // the current URL and sends the HTML again.
        if (!webView.getCurrentUrl().equals(url)) {
            onPageFinished(view, url);
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("VideoFinder", "shouldOverrideUrlLoading: " + url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (VimeoHelper.containVimeoUrl(VideoSettings.urls)) {
            TWebView webView = (TWebView) view;
            // The site name comes from the page URL, while the next check tests the requested
            // resource's own URL.
            String s = UrlClassifier.getSiteName(webView.getCurrentUrl());
            if (s.equals("vimeo") && VimeoHelper.isVimeoVideoUrlInfo(url)) {
                VideoSettings.mode = 272;
                onVimeoVideoFound(url);
            }

            if (UrlClassifier.getSiteType(url) == 278 && url.contains(".mp4?")) {
                VideoSettings.mode = 278;
                onMp4Found(url);
            }
            // Unlike the check above, this one uses the page URL's type plus the request URL.
            // pendingVideoUrl is cleared right after the hook returns, so the empty check passes
            // on each later match.
            if (UrlClassifier.getSiteType(webView.getCurrentUrl()) == 279 && url.contains(".mp4?_nc_cat") && TextUtils.isEmpty(pendingVideoUrl)) {
                pendingVideoUrl = url;
                VideoSettings.mode = 279;
                onCatVideoFound(pendingVideoUrl);
                pendingVideoUrl = null;
            }

        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((TWebView) view).setCurrentUrl(url);

        // Wraps the html element's innerHTML in head tags and passes it as one string to
        // showVideo.
        view.loadUrl("javascript:window.video_local.showVideo('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }

    protected abstract void onCatVideoFound(String mpVideo);

    protected abstract void onMp4Found(String url);

    public abstract void onVimeoVideoFound(String url);
}

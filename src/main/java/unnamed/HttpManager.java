/*
 * Singleton that sends blocking OkHttp GET requests with a Range header and hands the Response
 * back for the caller to read and close.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求类
 */

public class HttpManager {

    /**
     * The instance is created when getInstance first loads this holder; class initialization makes
     * that thread-safe.
     */
    static class HttpManagerHolder {
        private static final HttpManager INSTANCE = new HttpManager();

    }

    public static HttpManager getInstance() {
        return HttpManagerHolder.INSTANCE;
    }


    /**
     * 请求连接
     */
    private OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS);

    private HttpManager() {

    }

    /**
     * 返回response
     */
    public Response getResponse(String url) throws IOException {
        Request request = new Request.Builder().url(url).addHeader("Range", "bytes=" + 0 + "-").build();
        // build() makes a new client from the shared builder on each call, each with 10-second
        // connect, write and read timeouts.
        return httpClient.build().newCall(request).execute();
    }

    public Response getRangeResponse(String url,long start,long end) throws IOException {
        // HTTP byte ranges include both ends: start 100, end 199 asks for 100 bytes.
        Request request = new Request.Builder().url(url).addHeader("Range", "bytes=" + start + "-" + end).build();
        return httpClient.build().newCall(request).execute();
    }

}

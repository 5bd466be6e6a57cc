package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求类
 */

public class HttpManager {

    /**
     * The holder class creates the single instance on first getInstance call, with thread-safe
     * class initialization.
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
    private ekv.a httpClient = new ekv.a()
            .a(10L, TimeUnit.SECONDS).c(10L, TimeUnit.SECONDS).b(10L, TimeUnit.SECONDS);

    private HttpManager() {

    }

    /**
     * 返回response
     */
    public ela getResponse(String url) throws IOException {
        eky request = new eky.a().a(url).a("Range", "bytes=" + 0 + "-").b();
        return httpClient.a().a(request).a();
    }

    /**
     * Both ends of an HTTP Range are inclusive. Example: start 1000 and end 5000 asks for 4001
     * bytes.
     */
    public ela getRangeResponse(String url,long start,long end) throws IOException {
        eky request = new eky.a().a(url).a("Range", "bytes=" + start + "-" + end).b();
        return httpClient.a().a(request).a();
    }

}

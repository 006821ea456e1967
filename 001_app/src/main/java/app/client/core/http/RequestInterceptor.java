package app.client.core.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Passes each request on unchanged, adding a User-Agent when the request has none.
 */
public class RequestInterceptor implements Interceptor {
    public static final String USER_AGENT = "STREAMER";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("User-Agent") == null) {
            request = request.newBuilder().header("User-Agent", USER_AGENT).build();
        }
        return chain.proceed(request);
    }
}

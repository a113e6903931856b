package com.fenvora.finnsys.common;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows the app server's redirects itself (RetrofitUtil turns OkHttp's off for clients built
 * with a context): a 3xx reply with a Location is asked again at that address, with the original
 * method and body kept, up to MAX_REDIRECTS times.
 */
public class RedirectInterceptor implements Interceptor {
    private static final int MAX_REDIRECTS = 5;

    private final Context context;

    public RedirectInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        for (int i = 0; i < MAX_REDIRECTS && response.isRedirect(); i++) {
            String location = response.header("Location");
            HttpUrl target = location == null ? null : request.url().resolve(location);
            if (target == null) {
                break;
            }
            response.close();
            request = request.newBuilder().url(target).build();
            response = chain.proceed(request);
        }
        return response;
    }
}

/*
 * Builds Retrofit service proxies on OkHttp clients that are all copied from one shared client,
 * whose first interceptor sends every request URL through redirect. The getClient methods return
 * FinnsysApi proxies that read bodies as plain scalars or SimpleXML and return RxJava2 types, and
 * can hand redirects to a RedirectInterceptor when given a Context. The getGsonClient methods
 * parse JSON with Gson instead. Each call copies the shared client with newBuilder, sets the
 * connect, read and write timeouts in seconds, and adds its own interceptors after the inherited
 * ones.
 */
package com.fenvora.finnsys.common;

import android.content.Context;

import com.fenvora.finnsys.api.FinnsysApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitUtil {
    public static final int DEFAULT_TIMEOUT = 60;
    /**
     * Built once at class load. okHttp(int, Context) copies it, so the URL-rewriting interceptor
     * and, per OkHttp's newBuilder, the connection pool and dispatcher are shared by every client
     * derived from it.
     */
    private static final OkHttpClient client = okHttp();

    public static FinnsysApi getClient(String baseUrl, int timeout) {
        return retrofitBuilder(baseUrl, timeout, null).create(FinnsysApi.class);
    }

    public static FinnsysApi getClient(String baseUrl, int timeout, Context context) {
        return retrofitBuilder(baseUrl, timeout, context).create(FinnsysApi.class);
    }

    public static FinnsysApi getGsonClient(String baseUrl, int timeout) {
        return (FinnsysApi) getGsonClient(baseUrl, timeout, FinnsysApi.class);
    }

    /**
     * No RxJava2 call adapter is added on this path, so methods of apiClass must return types that
     * Retrofit handles by default, such as Call. The raw Class also means the caller has to cast
     * the result.
     */
    public static Object getGsonClient(String baseUrl, int timeout, Class apiClass) {
        return retrofitGsonBuilder(baseUrl, timeout).create(apiClass);
    }

    private static Gson gson() {
        return new GsonBuilder().setDateFormat("yyyy-M  M-dd'T'HH:mm:ssZ").create();
    }

    public static Retrofit retrofitGsonBuilder(String baseUrl, int timeout) {
        return new Retrofit.Builder()
                .client(okHttp(timeout, null))
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson()))
                .build();
    }

    private static Retrofit retrofitBuilder(String baseUrl, int timeout, Context context) {
        AnnotationStrategy strategy = new AnnotationStrategy();
        Persister serializer = new Persister(strategy);

        // Retrofit asks converters in the order they were added, so String and primitive bodies go
        // to the scalars converter and all other types fall through to SimpleXML.
        // AnnotationStrategy lets model classes choose converters with @Convert.
        return new Retrofit.Builder()
                .client(okHttp(timeout, context))
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static OkHttpClient okHttp(int timeout, Context context) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Copying the shared client keeps its URL-rewriting interceptor first, so the interceptors
        // added here, RedirectInterceptor included, see the rewritten URL.
        OkHttpClient.Builder builder = client.newBuilder();
        builder.addInterceptor(loggingInterceptor);

        // The timeout is in seconds, so DEFAULT_TIMEOUT of 60 gives one minute for each phase;
        // OkHttp reads 0 as no timeout.
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);

        // With a context, redirects are handled by RedirectInterceptor instead of OkHttp
        if (context != null) {
            // With automatic following off, the 3xx response itself reaches the interceptor added
            // next.
            builder.followRedirects(false);
            builder.addInterceptor(new RedirectInterceptor(context));
        }

        return builder.build();
    }

    private static OkHttpClient okHttp() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = getOkHttpClientBuilder();
        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }

    /**
     * Every client is built from this one, so each request goes where redirect says.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        // The lambda replaces only the URL of the current request, so the method, headers and body
        // pass on unchanged.
        return new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().url(redirect(chain.request().url())).build()));
    }

    /**
     * With the setting finnsys.server (a system property, e.g. http://127.0.0.1:8080) a URL goes
     * to that origin, path and query kept; unset, it stays as it is.
     */
    public static HttpUrl redirect(HttpUrl url) {
        // The property is read on every request, so changing it affects the next call without
        // rebuilding any client.
        String server = System.getProperty("finnsys.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException when the property is not a valid http or
        // https URL. Only the scheme, host and port are taken from it, so any path in the property
        // is ignored.
        HttpUrl origin = HttpUrl.get(server);
        return url.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }
}

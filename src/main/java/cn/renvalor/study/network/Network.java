/*
 * Builds the app's Retrofit service proxies and holds the shared state that every request carries.
 * Each proxy gets its own OkHttp client, whose interceptor stamps origin, organisation, device and
 * user headers and copies those values plus GPS fields into form, multipart and empty bodies. The
 * base URL comes from the cache, else from manifest meta-data. bindService saves a new URL and
 * rebuilds the proxies, and updateService must follow to copy them into the $ fields.
 */
package cn.renvalor.study.network;

import android.os.Bundle;
import android.util.Log;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.util.DeviceUtils;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Network {

    private static final String KEY_CACHES = "AbstractRequester";
    private static final String KEY_SERVICE_URL = "service_url";

    /**
     * Read by the interceptor at send time, so assigning it affects later requests without a
     * rebuild. While it is null, the header is omitted and bodies carry the literal string null.
     */
    public static String USER_ID;
    /**
     * Must stay declared before the service fields: static initializers run in text order, and a
     * later one would reset the network.orgid value that buildService reads.
     */
    public static String ORGAN_ID = "YOUR_ORGAN_ID";
    private static final String UNIQUE_ID = DeviceUtils.getUniqueId();

    public static String gpsAddress = "";
    public static double latitude;
    public static double longitude;

    /**
     * Built during class initialization. Each call reads meta-data and cache again and builds a
     * separate client; a failure prints its stack trace and leaves the field null.
     */
    public static TeeStudyService service = buildService(TeeStudyService.class);
    public static TeeStudyService2 service2 = buildService(TeeStudyService2.class);
    public static TeeStudyService3 service3 = buildService(TeeStudyService3.class);

    private static Retrofit buildRetrofit(String baseUrl) {
        OkHttpClient.Builder builder = clientBuilder(interceptor());
        return new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ApiResultCallAdapterFactory())
                .baseUrl(baseUrl)
                .build();
    }

    private static <T> T buildService(Class<T> service) {
        Bundle metaData = App.app().getMetaData();
        ORGAN_ID = metaData.getString("network.orgid", ORGAN_ID);
        String defaultBaseUrl = metaData.getString("network.url", "http://www.study-service.example");

        // A URL saved by bindService takes precedence over the meta-data default.
        String baseUrl = $.cache(KEY_CACHES).getString(KEY_SERVICE_URL, defaultBaseUrl);
        try {
            return buildRetrofit(baseUrl).create(service);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    private static final String FROM = "2";

    private static Interceptor interceptor() {
        return chain -> {
            Request.Builder builder = chain.request().newBuilder();
            builder.addHeader("from", FROM);
            builder.addHeader("busiOrgId", ORGAN_ID);
            builder.addHeader("loginFinger", UNIQUE_ID);
            if (USER_ID != null) {
                builder.addHeader("userId", USER_ID);
            }
            // overwrite request body
            RequestBody body = chain.request().body();
            // Form bodies are rebuilt with the common fields first, then every original field; a
            // name already present is sent twice, not replaced.
            if (body instanceof FormBody) {
                FormBody fbody = (FormBody) body;
                FormBody.Builder fb = new FormBody.Builder();
                fb.add("from", FROM);
                fb.add("busiOrgId", Network.ORGAN_ID);
                fb.add("loginFinger", Network.UNIQUE_ID);
                fb.add("userId", Network.USER_ID == null ? "null" : Network.USER_ID);
                fb.add("gpsAddress", Network.gpsAddress);
                fb.add("latitude", String.valueOf(Network.latitude));
                fb.add("longitude", String.valueOf(Network.longitude));
                for (int i = 0; i < fbody.size(); i++) {
                    fb.add(fbody.name(i), fbody.value(i));
                }
                builder.method(chain.request().method(), fb.build());
            } else if (body instanceof MultipartBody) {
                // Multipart bodies keep their original parts first, with the common fields
                // appended after them.
                MultipartBody mbody = (MultipartBody) body;
                List<MultipartBody.Part> parts = mbody.parts();
                MultipartBody.Builder mb = new MultipartBody.Builder();
                for (MultipartBody.Part part : parts) {
                    mb.setType(mbody.type()).addPart(part);
                }
                mb.addFormDataPart("from", FROM);
                mb.addFormDataPart("busiOrgId", Network.ORGAN_ID);
                mb.addFormDataPart("loginFinger", Network.UNIQUE_ID);
                mb.addFormDataPart("gpsAddress", Network.gpsAddress);
                mb.addFormDataPart("latitude", String.valueOf(Network.latitude));
                mb.addFormDataPart("longitude", String.valueOf(Network.longitude));
                mb.addFormDataPart("userId", USER_ID != null ? USER_ID : "null");
                builder.method(chain.request().method(), mb.build());
            } else if (body != null && body.contentLength() == 0) {
                // An existing body of zero length is replaced by a form of only the common fields.
                // A null body, as on GET, and any other body type stay untouched, so those
                // requests carry only the headers.
                String method = chain.request().method();
                FormBody.Builder fb = new FormBody.Builder()
                        .add("from", FROM)
                        .add("busiOrgId", Network.ORGAN_ID)
                        .add("loginFinger", Network.UNIQUE_ID)
                        .add("gpsAddress", Network.gpsAddress)
                        .add("latitude", String.valueOf(Network.latitude))
                        .add("longitude", String.valueOf(Network.longitude))
                        .add("userId", USER_ID != null ? USER_ID : "null");
                builder.method(method, fb.build());
            }
            return chain.proceed(builder.build());
        };
    }

    private static OkHttpClient.Builder clientBuilder(Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        if (App.app().isDebug()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor((t) -> {
                if (t.startsWith("[") || t.startsWith("{")) {
                    Logger.t("Http").json(t);
                } else {
                    Log.i("Http", t);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // As a network interceptor it logs the request after the application interceptor has
            // rewritten it. It runs only in debug builds and logs full payloads, pretty-printing
            // lines that start with [ or { as JSON.
            builder.addNetworkInterceptor(logging);
        }
        return builder;
    }

    public static long LOGIN_TIME = 0L;

    public static void bindService(String baseUrl) {
        buildRetrofit(baseUrl);
        // The URL must be cached before the rebuild, because buildService reads it back from this
        // cache.
        $.cache(KEY_CACHES).put(KEY_SERVICE_URL, baseUrl);
        service = buildService(TeeStudyService.class);
        service2 = buildService(TeeStudyService2.class);
        service3 = buildService(TeeStudyService3.class);
    }

    public static void updateService() {
        $.service = service;
        $.service2 = service2;
        $.service3 = service3;
    }
}

/*
 * Lazily creates one shared client for the scan endpoint, wrapping Retrofit over an OkHttp client.
 * initialize() must run before getInstance(), which otherwise returns null. The constructor builds
 * the HTTP client, then Retrofit, then the ScanService proxy, and requestScan simply forwards to
 * that proxy.
 */
package dradazo.itaffy.me.dradazo.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiClient {

    private static ApiClient instance;
    /**
     * 1000 * 60 = 60000 ms, a one-minute connect timeout; writes and reads get 120 seconds each.
     */
    private final int timeoutMillis = 1000 * 60;

    public static void initialize() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a client.
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
    }

    public static ApiClient getInstance() {
        return instance;
    }

    private ScanService scanService;
    private Retrofit retrofit;
    private OkHttpClient.Builder clientBuilder;

    private ApiClient() {

        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS);

        // Callbacks of enqueued calls are posted to the main looper's Handler, so they run on the
        // UI thread.
        retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .baseUrl(config.AppConstants.scanBaseUrl)
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post) // as Retrofit does on Android
                .build();

        scanService = retrofit.create(ScanService.class);
    }

    public Call<ResponseBody> requestScan(String shortId) {
        return scanService.scanIpc(shortId);
    }
}

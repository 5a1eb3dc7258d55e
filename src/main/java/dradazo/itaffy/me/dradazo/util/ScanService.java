/*
 * Retrofit interface: scanIpc POSTs with shortId as the last path segment and returns the raw
 * body.
 */
package dradazo.itaffy.me.dradazo.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScanService {
    @POST("/pluginqrcode/scanipc/YOUR_APP_KEY/{shortId}")
    Call<ResponseBody> scanIpc(@Path("shortId") String shortId);
}

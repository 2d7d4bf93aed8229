/*
 * Retrofit endpoint that downloads a PDF from a URL given per call, streaming the body instead of
 * buffering it.
 */
package app.belrania.ro.controllers.webServices;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IPDFWebService {
    @GET
    @Streaming
    Call<ResponseBody> downloadPDF(@Url String url);
}

/*
 * Wraps the app's HTTP back end in one eagerly created singleton that issues asynchronous Retrofit
 * calls over a shared OkHttp client. Each callback turns a non-2xx reply into
 * Error.errorFromResponse and a transport failure into a localized unknown-error message for the
 * caller's fail callback. Successful replies for users, main slides and company and static
 * profiles are copied into Realm objects through PojoRealmUtil and stored via ModelController
 * before success fires. login installs the returned JWT by rebuilding the client with a header
 * interceptor, and checkForUpdate sets the shared shouldUpdate flag that blocks profile creation
 * and update. PDF downloads use a second service, are streamed to a temp file off the main thread
 * with progress sent to a delegate, and are then re-saved encrypted.
 */
package app.belrania.ro.controllers.webServices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.belrania.ro.R;
import app.belrania.ro.activities.DownloadMainSlideActivity;
import app.belrania.ro.activities.ProgressActivity;
import app.belrania.ro.adapters.DotConverterFactory;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.helpers.SettingsHelper;
import app.belrania.ro.models.BoolObject;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.DateObject;
import app.belrania.ro.models.Error;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.PageObject;
import app.belrania.ro.models.StaticProfile;
import app.belrania.ro.models.User;
import app.belrania.ro.models.realm.RCompanyProfile;
import app.belrania.ro.models.realm.RMainSlide;
import app.belrania.ro.models.realm.RPageObject;
import app.belrania.ro.models.realm.RStaticProfile;
import app.belrania.ro.models.realm.RUser;
import app.belrania.ro.utils.PojoRealmUtil;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class WebService  {

    // Server address; the system property belrania.api points it elsewhere (e.g. a local back end)
    private final String API_URL = System.getProperty("belrania.api", "http://api.example");

    // Singleton
    private static WebService ourInstance = new WebService();
    // Retrofit
    private final Retrofit.Builder retrofitBuilder;
    // Not final because setupAuthorizationHeaderWithToken replaces it with a service bound to the
    // rebuilt client, so callers must read this field each time rather than keep an earlier
    // service.
    private IWebService iWebService;

    // Built without the shared client, so Retrofit gives it its own default OkHttpClient: PDF
    // downloads carry no authorization header, no logging and not the 300-second timeouts.
    private final IPDFWebService ipdfWebService;

    // Error strings in every onFailure and the dialog in updateCP are read from this context; it
    // stays null until setContext is called, so that call must come first.
    private Context context;

    // Written only by checkForUpdate from the server's answer; while true, createCompanyProfile
    // and updateCP show a dialog and send nothing.
    public Boolean shouldUpdate = false;
    // OkHTTP
    private static OkHttpClient httpClient;


    // Runs during class initialization for ourInstance. API_URL is already set, because instance
    // field initializers run before the constructor body. The static httpClient field has no
    // initializer of its own, so the client assigned here survives; giving it one, such as = null,
    // would wipe it after this constructor ran.
    private WebService() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Five-minute connect and read timeouts leave room for large or slow responses.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build();

        // Kept as a field so the service can later be rebuilt on a new client. Retrofit tries
        // converter factories in order, so DotConverterFactory gets the first chance at each type
        // and Gson handles the rest.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(DotConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        iWebService = retrofitBuilder
                .client(httpClient)
                .build()
                .create(IWebService.class);


        ipdfWebService = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IPDFWebService.class);
    }

    // Returns the instance made at class load; there is no lazy path, so the first use of
    // WebService builds both services.
    public static WebService getInstance() {
        return ourInstance;
    }

    // Builds a client that adds the token as authorization header, and the service on it
    public void setupAuthorizationHeaderWithToken(final String token) {
        // newBuilder keeps the existing interceptors, including logging and any earlier token
        // interceptor, and appends this one, so each call adds one more.
        httpClient = httpClient.newBuilder().addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // header replaces any value with the same name. When several token interceptors
                // are stacked, the most recently added one runs last and decides the header that
                // is sent.
                Request.Builder builder = original.newBuilder()
                        .header("AUTHORIZATION", "JWT " + token)
                        .method(original.method(), original.body());

                Request request = builder.build();
                return chain.proceed(request);
            }

        }).build();
        // Retrofit binds the client at build time, so the service must be recreated for the new
        // interceptor to take effect.
        iWebService = retrofitBuilder.client(httpClient).build().create(IWebService.class);
    }

    // METHODS
    public void login(final User user, @NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {

        // On success the user is stored and the token installed before success fires, so calls
        // made from the success callback are already authorized. An empty body still reports
        // success, with no token installed.
        iWebService.login(user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull retrofit2.Response<User> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                User userFromResponse = response.body();

                if (userFromResponse != null) {

                    RUser rUser = new RUser();
                    PojoRealmUtil.copyProperties(userFromResponse, rUser);

                    ModelController.getInstance().saveOrUpdate(rUser);

                    setupAuthorizationHeaderWithToken(userFromResponse.getToken());
                    addLoggingInterceptor();
                }

                success.onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    public void logout(User user, @NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        iWebService.logout(user).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull retrofit2.Response<Object> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                // Expects a stored current user. Its token is cleared and saved back, and cached
                // main profiles are removed, all before success fires.
                User user = ModelController.getInstance().getCurrentUser();
                user.setToken(null);

                RUser rUser = new RUser();
                PojoRealmUtil.copyProperties(user, rUser);

                ModelController.getInstance().saveOrUpdate(rUser);

                ModelController.getInstance().deleteMainProfiles();
                clearAuthorizationHeader();
                success.onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    public void forgotPassword(final User user, @NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        iWebService.forgotPassword(user).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull retrofit2.Response<Object> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                success.onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    public void getMainSlidesWithUserName(String userName, @NonNull final WSCallback.WSMainSlidesSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        iWebService.mainSlideForUser(userName).enqueue(new Callback<List<MainSlide>>() {
            @Override
            public void onResponse(@NonNull Call<List<MainSlide>> call, @NonNull retrofit2.Response<List<MainSlide>> response) {

                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                List<MainSlide> slides = response.body();

                // Old slides are deleted before the new list is written, so slides missing from
                // this reply do not stay in the store.
                ModelController.getInstance().deleteRMainSlides();

                for (MainSlide slide: slides) {

                    RMainSlide rMainSlide = new RMainSlide();
                    PojoRealmUtil.copyProperties(slide, rMainSlide);
                    try {
                        // The order is the number before the first dash of the title: "3-Intro"
                        // gives 3, while "Intro" makes parseInt throw and falls back to 99.
                        int order = Integer.parseInt(slide.getTitle().split("-")[0]);
                        rMainSlide.setOrder(order);
                    } catch (NumberFormatException e) {
                        rMainSlide.setOrder(99);
                    }

                    ModelController.getInstance().saveOrUpdate(rMainSlide);
                }

                success.onResponse(slides);
            }

            @Override
            public void onFailure(@NonNull Call<List<MainSlide>> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    public void downloadPDFWithMainSlide(final MainSlide mainSlide, @NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail, final Activity context) {
        // Goes through ipdfWebService, with mainSlide.getSlide() as the download path.
        ipdfWebService.downloadPDF(mainSlide.getSlide()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final retrofit2.Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        fail.onFailure(Error.errorFromResponse(response));
                        // After fail is called for an error reply, the main service is rebuilt
                        // with the stored user's token.
                        setupAuthorizationHeaderWithToken(ModelController.getInstance().getCurrentUser().getToken());
                        return;
                    }

                    // Writing the body blocks on the network stream, so it runs on a background
                    // thread; ReaderView work and both callbacks are posted back to the activity's
                    // UI thread.
                    new AsyncTask<Void, Long, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {

                            boolean writtenToDisk = writeResponseBodyToDisk(response.body(), mainSlide.getTitle());

                            if (writtenToDisk) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ReaderView reader = new ReaderView(context);
                                            // Opens the file at the temp path for the slide title,
                                            // the same path writeResponseBodyToDisk wrote to.
                                            reader.openFile(FileURLHelper.getInstance().tempPathForFileName(mainSlide.getTitle()), "");

                                            // The permission mask is built with only the first
                                            // flag set, and Constants.pdfKey serves as both the
                                            // user and the owner password.
                                            int userPermission = PDFDocument.getUserAccessPermissions(true, false, false, false, false, false, false);
                                            reader.setEncrypt(Constants.pdfKey, Constants.pdfKey, userPermission);

                                            // The unencrypted download is deleted and the
                                            // encrypted copy is saved under the title plus
                                            // .tmp.pdf; success is reached only if saveAsFile
                                            // throws nothing.
                                            File tmpFile = new File(FileURLHelper.getInstance().tempPathForFileName(mainSlide.getTitle()));
                                            tmpFile.delete();


                                            reader.saveAsFile(FileURLHelper.getInstance().tempPathForFileName(mainSlide.getTitle() + ".tmp.pdf"));

                                            success.onResponse();
                                        } catch (Exception e) {
                                            // Any exception from opening, encrypting or saving is
                                            // reported as init_error.
                                            fail.onFailure(new Error(getContext().getString(R.string.init_error)));
                                        }
                                    }
                                });

                            } else {
                                // A false result means an IOException while writing or closing,
                                // and it is reported as download_failed.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fail.onFailure(new Error(getContext().getString(R.string.download_failed)));
                                    }
                                });

                            }
                            return null;
                        }
                    }.execute();

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }


    public void checkForUpdate(MainSlide mainSlide, final WSCallback.WSSuccessCallback success, final WSCallback.WSFailCallback fail, final Activity context) {
        DateObject date = new DateObject();
        // The last update time is looked up in saved settings by the passed slide's id, while the
        // object id sent comes from the slide selected in CompanyProfileHelper.
        date.setLastPdfUpdate(SettingsHelper.settingsFromSharedPreferences(Constants.kSettings, context).lastPdfUpdate.get(mainSlide.getMainSlideId()));
        date.setObjectId(CompanyProfileHelper.selectedMainSlide(context).getMainSlideId());
        iWebService.checkForUpdates(date).enqueue(new Callback<BoolObject>() {
            @Override
            public void onResponse(@NonNull Call<BoolObject> call, @NonNull retrofit2.Response<BoolObject> response) {
                // success and fail may be null here. With no fail, an error reply carries on:
                // body() is null for it, so the previous shouldUpdate value is broadcast.
                if (!response.isSuccessful() && fail != null) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                if (response.body() != null)
                    shouldUpdate = response.body().getBoolValue();

                // notify listeners through a local broadcast
                Intent local = new Intent("shouldUpdate");
                // Receivers registered for the "shouldUpdate" action read the flag from the extra
                // of the same name; the local broadcast stays within the app process.
                local.putExtra("shouldUpdate", shouldUpdate);
                LocalBroadcastManager.getInstance(context).sendBroadcast(local);

                if (success != null) success.onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<BoolObject> call, @NonNull Throwable t) {
                if (fail != null) fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }



    public void getPhoto(RequestManager glideRequestManager, String URL, ImageView imageView, Drawable placeholder, final WSCallback.WSSuccessCallback callback) {
        // Glide loads URL into imageView and shows the placeholder meanwhile;
        // DiskCacheStrategy.ALL caches both the source and the resized image.
        glideRequestManager
                .load(URL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The callback fires only when an image is ready, from cache or network; a
                        // failed load calls nothing.
                        if (callback != null) callback.onResponse();
                        // Returning false lets Glide still set the resource on the target itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .dontAnimate()
                .into(imageView);
    }

    public void createCompanyProfile(final CompanyProfile companyProfile, Context context, @NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        // Blocked while checkForUpdate has reported pending changes. The dialog uses the context
        // passed in, and neither callback is called.
        if (shouldUpdate) {
            DialogHelper.createAndShowDialog(
                    context.getString(R.string.cannot_create_new_profile),
                    context.getString(R.string.please_sync),
                    context,
                    null);

            return;
        }

        iWebService.createCompanyProfile(companyProfile).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull retrofit2.Response<Object> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                success.onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    public void getCompanyProfiles(String userName, final Context context, @NonNull final WSCallback.WSCompanyProfileListSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        iWebService.getCompanyProfiles(userName).enqueue(new Callback<List<CompanyProfile>>() {
            @Override
            public void onResponse(@NonNull Call<List<CompanyProfile>> call, @NonNull retrofit2.Response<List<CompanyProfile>> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                List<CompanyProfile> profiles = response.body();

                // Old profiles are deleted first. Each profile's pages are then stored on their
                // own and linked into its Realm list before the profile itself is saved.
                ModelController.getInstance().deleteOldRCompanyProfiles();

                for (CompanyProfile companyProfile: profiles) {
                    RCompanyProfile rCompanyProfile = new RCompanyProfile();

                    for (PageObject pageObject : companyProfile.getPageList()) {

                        RPageObject rPageObject = new RPageObject();
                        PojoRealmUtil.copyProperties(pageObject, rPageObject);

                        rCompanyProfile.getPages().add(rPageObject);
                        ModelController.getInstance().saveOrUpdate(rPageObject);
                    }

                    PojoRealmUtil.copyProperties(companyProfile, rCompanyProfile);

                    ModelController.getInstance().saveOrUpdate(rCompanyProfile);
                }

                success.onResponse(profiles);
            }

            @Override
            public void onFailure(@NonNull Call<List<CompanyProfile>> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    public void getStaticProfilesWithUserName(String userName, @NonNull final WSCallback.WSStaticProfileListSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        iWebService.staticProfileForUser(userName).enqueue(new Callback<List<StaticProfile>>() {
            @Override
            public void onResponse(@NonNull Call<List<StaticProfile>> call, @NonNull retrofit2.Response<List<StaticProfile>> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                List<StaticProfile> profiles = response.body();

                // StaticProfileListTypeAdapter has already pruned the old rows.
                for (StaticProfile staticProfile : profiles) {
                    RStaticProfile rStaticProfile = new RStaticProfile();
                    PojoRealmUtil.copyProperties(staticProfile, rStaticProfile);

                    // Unlike getCompanyProfiles, nested company profiles and pages are only added
                    // to their parent's lists, and the static profile is then passed to
                    // saveOrUpdate as a whole.
                    for (CompanyProfile companyProfile : staticProfile.getCompanyProfileList()) {
                        RCompanyProfile rCompanyProfile = new RCompanyProfile();
                        PojoRealmUtil.copyProperties(companyProfile, rCompanyProfile);

                        for (PageObject pageObject : companyProfile.getPageList()) {
                            RPageObject rPageObject = new RPageObject();
                            PojoRealmUtil.copyProperties(pageObject, rPageObject);
                            rCompanyProfile.getPages().add(rPageObject);
                        }
                        rStaticProfile.getCompanyProfiles().add(rCompanyProfile);
                    }

                    ModelController.getInstance().saveOrUpdate(rStaticProfile);
                }

                success.onResponse(profiles);
            }

            @Override
            public void onFailure(@NonNull Call<List<StaticProfile>> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    // Reachability probe: any 2xx reply counts as success, whatever its body.
    public void reach(@NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        iWebService.reach().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull retrofit2.Response<Object> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                success. onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }


    public void deleteCP(Integer cpId, @NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        iWebService.deleteCP(cpId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull retrofit2.Response<Object> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                success.onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    public void updateCP(CompanyProfile companyProfile, @NonNull final WSCallback.WSSuccessCallback success, @NonNull final WSCallback.WSFailCallback fail) {
        // Same gate as createCompanyProfile, but the dialog takes the context field, so setContext
        // must have been called first.
        if (shouldUpdate) {
            DialogHelper.createAndShowDialog(
                    context.getString(R.string.cannot_update),
                    context.getString(R.string.sync_before_update),
                    context,
                    null);

            return;
        }

        iWebService.updateCP(companyProfile).enqueue(new Callback<CompanyProfile>() {
            @Override
            public void onResponse(@NonNull Call<CompanyProfile> call, @NonNull retrofit2.Response<CompanyProfile> response) {
                if (!response.isSuccessful()) {
                    fail.onFailure(Error.errorFromResponse(response));
                    return;
                }

                success.onResponse();
            }

            @Override
            public void onFailure(@NonNull Call<CompanyProfile> call, @NonNull Throwable t) {
                fail.onFailure(new Error(getContext().getString(R.string.unknown_error)));
            }
        });
    }

    // GETTERS && SETTERS

    public Context getContext() {
        return context;
    }

    // Every onFailure and the updateCP dialog read their strings from the context stored here.
    public void setContext(Context context) {
        this.context = context;
    }

    // DELEGATE

    private IProgress delegate;
    // Progress reaches only a delegate whose exact class is ProgressActivity or
    // DownloadMainSlideActivity. Other types, subclasses included, get no calls.
    public void setDelegate(IProgress delegate) {
        this.delegate = delegate;
    }

    // Receives the downloaded and total amounts, in megabytes or in bytes depending on the
    // delegate's class, as chosen in writeResponseBodyToDisk.
    public interface IProgress {
        void currentProgress(long progress, long maxProgress);
    }

    // LOGGING

    private void addLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        httpClient.newBuilder().addInterceptor(httpLoggingInterceptor).build();
    }

    private void clearAuthorizationHeader() {
        addLoggingInterceptor();
    }



    // Streams the body to the temp file for name in 4096-byte chunks, overwriting any file already
    // there. It returns true only after every chunk is written and flushed; an IOException from
    // reading, writing or closing returns false.
    private boolean writeResponseBodyToDisk(ResponseBody body, String name) {
        try {
            File file = new File(FileURLHelper.getInstance().tempPathForFileName(name));

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                // contentLength is -1 when the server sends no length, so the total handed to the
                // delegate can be -1, or 0 once divided into megabytes.
                final long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;

                    // Copied into a final local because the Runnable can capture only effectively
                    // final values; each chunk posts one update.
                    final long finalSizeDownloaded = fileSizeDownloaded;
                    if (delegate != null) {

                        if (delegate.getClass().equals(ProgressActivity.class)) {
                            ((ProgressActivity)delegate).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Megabytes by integer division: 5,500,000 bytes gives
                                    // 5,500,000/1024 = 5371, then 5371/1024 = 5.
                                    delegate.currentProgress(finalSizeDownloaded / 1024 / 1024,
                                            fileSize / 1024 / 1024);
                                }
                            });
                        } else if (delegate.getClass().equals(DownloadMainSlideActivity.class)) {
                            ((DownloadMainSlideActivity)delegate).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Raw byte counts, unlike the megabyte figures sent to
                                    // ProgressActivity.
                                    delegate.currentProgress(finalSizeDownloaded, fileSize);
                                }
                            });
                        }
                    }
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // The streams are closed on both paths. An IOException thrown by close escapes to
                // the outer catch and turns a true result into false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Retrofit declaration of the backend's REST endpoints: login, logout and password reset sent with
 * a User body, an update check against a last-update date, listing, creating, updating and
 * deleting company profiles, and per-user lists of main slides and static profiles. Retrofit
 * builds an implementation from these annotations, and each method returns an unexecuted Call that
 * the caller runs with execute or enqueue. Because every path begins with a slash, Retrofit
 * resolves it against the host of the base URL and drops any path the base URL has.
 */
package app.belrania.ro.controllers.webServices;

import app.belrania.ro.models.BoolObject;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.DateObject;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.StaticProfile;
import app.belrania.ro.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IWebService {
    //#region --Users--
    @POST("/login/")
    Call<User> login(@Body User user);

    @POST("/logout/")
    Call<Object> logout(@Body User user);
    //#endregion

    //#region Reset password
    @POST("/forgotPassword/")
    Call<Object> forgotPassword(@Body User user);
    //#endregion

    //#region Database
    @POST("/checkupdate/")
    Call<BoolObject> checkForUpdates(@Body DateObject lastUpdate);
    //#endregion


    //#region --Company Profile--

    @GET("/companyprofile/")
    Call<List<CompanyProfile>> getCompanyProfiles(
            @Query("userName") String userName
    );

    @POST("/createcp/")
    Call<Object> createCompanyProfile(@Body CompanyProfile companyProfile);

    @PUT("/updatecp/")
    Call<CompanyProfile> updateCP(@Body CompanyProfile companyProfile);

    /**
     * The integer id is substituted into the {cpId} path segment.
     */
    @DELETE("/deletecp/{cpId}")
    Call<Object> deleteCP(@Path("cpId") int cpId);
    //#endregion

    //#region --Main Slides--

    @GET("/mainslide/")
    Call<List<MainSlide>> mainSlideForUser(@Query("username") String userName);

    //#endregion

    //#region --Static Profiles--

    @GET("/staticprofile/")
    Call<List<StaticProfile>> staticProfileForUser(@Query("username") String userName);

    //#endregion

    @POST("/reach/")
    Call<Object> reach();
}

/*
 * Listener interfaces grouped in one container: a no-argument success, list-carrying successes for
 * main slides, static profiles and company profiles, and a failure, so callers pass success and
 * failure handlers separately.
 */
package app.belrania.ro.controllers.webServices;

import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.StaticProfile;

import java.util.List;

public interface WSCallback<T> {
    interface WSSuccessCallback {
        void onResponse();
    }

    interface WSMainSlidesSuccessCallback {
        void onResponse(List<MainSlide> slides);
    }

    interface WSStaticProfileListSuccessCallback {
        void onResponse(List<StaticProfile> profiles);
    }

    interface WSCompanyProfileListSuccessCallback {
        void onResponse(List<CompanyProfile> profiles);
    }

    /**
     * The model Error is fully qualified because java.lang.Error is visible in every file.
     */
    interface WSFailCallback {
        void onFailure(app.belrania.ro.models.Error error);
    }
}

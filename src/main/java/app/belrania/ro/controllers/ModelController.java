/*
 * Single shared access point to the app's Realm database. Each query method opens an instance
 * through getRealm, which initializes Realm with the stored Context and recovers from a failed
 * open. It then converts Realm objects to model objects and closes the instance. setContext must
 * therefore be called before any method that goes through getRealm. A few methods return live
 * Realm objects or results and leave their instance open, and the visible main slides are cached
 * in memory for getMainSlidesToShow.
 */
package app.belrania.ro.controllers;

import android.app.Activity;
import android.content.Context;

import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.User;
import app.belrania.ro.models.realm.RCompanyProfile;
import app.belrania.ro.models.realm.RMainSlide;
import app.belrania.ro.models.realm.RPageObject;
import app.belrania.ro.models.realm.RStaticProfile;
import app.belrania.ro.models.realm.RUser;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Clasa de lucru cu obiectele din Database
 * Singleton
 */
public class ModelController {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static ModelController ourInstance = new ModelController();
    /**
     * Held for the lifetime of the singleton; getRealm needs it for Realm.init and for the
     * database file path.
     */
    private Context context;

    public static ModelController getInstance() {
        return ourInstance;
    }

    private ModelController() {

    }

    /**
     * Insereaza sau updateaza obiectul realm primit ca parametru in database
     *
     * @param obj Obiectul Realm (eg : RUser)
     */
    public void saveOrUpdate(RealmObject obj) {
        // Uses the default configuration directly and skips getRealm. It therefore relies on Realm
        // having been initialized already and gets no recovery if opening fails.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .build();
        Realm realm = Realm.getInstance(configuration);
        realm.beginTransaction();
        // add = insert fara verificare, copyToRealmOrUpdate = insert sau update
        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Getter Context
     *
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Setter Context
     *
     * @param context the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Obtine sub forma de RUser userul logat
     *
     * @return objectul RUser
     */
    public RUser getCurrentManagedUser() {
        Realm realm = getRealm();

        RealmQuery<RUser> userQuery = realm.where(RUser.class);
        // The logged-in user is the first RUser whose token is not null.
        userQuery.isNotNull("token");
        RUser realmObj = userQuery.findFirst();

        // The instance is closed only when no user is found. A found RUser is a managed object
        // that stays usable only while its Realm instance is open, so it is returned without
        // closing.
        if (realmObj == null) {
            realm.close();
            return null;
        }
        return realmObj;
    }

    /**
     * Obtine userul logat
     *
     * @return user-ul mapat pe obiectul din modelul aplicatiei
     */
    public User getCurrentUser() {
        User user = null;
        Realm realm = getRealm();

        RealmQuery<RUser> userQuery = realm.where(RUser.class);
        userQuery.isNotNull("token");
        RUser userRealm = userQuery.findFirst();

        if (userRealm == null) {
            realm.close();
            return null;
        }
        // The RUser is converted to a User before close, because a managed object cannot be read
        // after its instance closes.
        user = userRealm.toUser();
        realm.close();

        return user;
    }

    /**
     * Null until loadMainSlides runs; each call replaces the list.
     */
    private List<MainSlide> mainSlidesToShow;

    public List<MainSlide> getMainSlidesToShow() {
        return mainSlidesToShow;
    }

    public void loadMainSlides() {
        Realm realm = getRealm();
        List<MainSlide> mainSlides = new ArrayList<>();
        // Keeps slides that are neither highlighted nor titled with a case-insensitive "-hl"
        // suffix, sorted by ascending order. For example, a slide titled "Promo-HL" is left out.
        // This set is the complement of getHighlighteds.
        RealmResults<RMainSlide> rMainSlides = realm.where(RMainSlide.class)
                .not()
                .like("title", "*-hl", Case.INSENSITIVE)
                .and()
                .not()
                .equalTo("isHighlighted", true)
                .sort("order", Sort.ASCENDING)
                .findAll();

        for (RMainSlide rm : rMainSlides) {
            mainSlides.add(rm.toMainSlide());
        }
        realm.close();

        mainSlidesToShow = mainSlides;
    }

    public List<RStaticProfile> getRStaticProfiles(MainSlide mainSlide) {
        Realm realm = getRealm();
        // The instance is not closed, so the returned results stay live for the caller to iterate.
        RealmResults<RStaticProfile> staticProfiles = realm.where(RStaticProfile.class)
                .equalTo("mainSlide", mainSlide.getMainSlideId())
                .findAll();

        return staticProfiles;
    }

    public void deleteRMainSlides() {
        Realm realm = getRealm();
        RealmResults<RMainSlide> rmainSlides = realm.where(RMainSlide.class).findAll();
        realm.beginTransaction();
        rmainSlides.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public void deleteMainProfiles() {
        Realm realm = getRealm();
        RealmResults<RMainSlide> rmainSlides = realm.where(RMainSlide.class).findAll();
        for (RMainSlide r : rmainSlides) {
            // Deletes each slide's local file, located from its title through FileURLHelper,
            // before removing the rows. deleteRMainSlides removes only the rows.
            File f = new File(FileURLHelper.getInstance().defaultPathForFileName(r.getTitle()));
            if (f.exists()) {
                f.delete();
            }
        }
        realm.beginTransaction();
        rmainSlides.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public MainSlide mainSlideForTitle(String title) {
        Realm realm = getRealm();
        RealmQuery<RMainSlide> rmainSlides = realm.where(RMainSlide.class);
        rmainSlides.equalTo("title", title);
        RMainSlide rMainSlide = rmainSlides.findFirst();

        MainSlide mainSlide = rMainSlide == null ? null : rMainSlide.toMainSlide();
        realm.close();
        return mainSlide;
    }

    public void deleteOldStaticProfiles() {
        Realm realm = getRealm();
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient, so second -60 rolls back to second zero of the previous minute. At
        // 10:05:42 the cutoff is 10:04:00 with milliseconds unchanged, and profiles stamped at or
        // before it are deleted.
        cal.set(Calendar.SECOND, -60);

        RealmResults<RStaticProfile> rStaticProfiles = realm.where(RStaticProfile.class).lessThanOrEqualTo("lastUpdate", cal.getTime()).findAll();

        realm.beginTransaction();
        rStaticProfiles.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public void deleteRCP(Integer cpId) {
        Realm realm = getRealm();
        RealmResults<RCompanyProfile> rcps = realm.where(RCompanyProfile.class).equalTo("cpId", cpId).findAll();
        realm.beginTransaction();
        rcps.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public void deleteOldRCompanyProfiles() {
        Realm realm = getRealm();
        // Removes company profiles whose staticProfile is null. getCurrentCompanyProfiles reads
        // only from this set, narrowed by slide and user.
        RealmResults<RCompanyProfile> rCompanyProfiles = realm.where(RCompanyProfile.class).equalTo("staticProfile", (Integer) null).findAll();
        realm.beginTransaction();
        rCompanyProfiles.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public List<CompanyProfile> getCurrentCompanyProfiles(Activity context) {
        Realm realm = getRealm();
        // Requires a selected main slide that exists in the database and a logged-in user;
        // otherwise a NullPointerException follows.
        MainSlide mainSlide = CompanyProfileHelper.selectedMainSlide(context);
        List<CompanyProfile> cps = new ArrayList<>();

        RMainSlide selectedRMainSlide = realm.where(RMainSlide.class).equalTo("mainSlideId", mainSlide.getMainSlideId()).findFirst();

        RealmResults<RCompanyProfile> rCompanyProfiles = realm.where(RCompanyProfile.class)
                .equalTo("mainSlide.mainSlideId", selectedRMainSlide.getMainSlideId())
                .equalTo("user", getInstance().getCurrentUser().getUserId())
                .equalTo("staticProfile", (Integer) null).findAll();
        for (RCompanyProfile r : rCompanyProfiles) {
            CompanyProfile cp = r.toCompanyProfile();
            // Pages are copied one by one into each CompanyProfile's page list while the instance
            // is still open.
            for (RPageObject rpage : r.getPages()) {
                cp.getPageList().add(rpage.toPageObject());
            }
            cps.add(cp);
        }
        realm.close();
        return cps;
    }

    public List<MainSlide> getHighlighteds() {
        Realm realm = getRealm();
        List<MainSlide> mainSlides = new ArrayList<>();
        RealmResults<RMainSlide> rMainSlides = realm.where(RMainSlide.class)
                .equalTo("isHighlighted", true).or().like("title", "*-hl", Case.INSENSITIVE).findAll();

        for (RMainSlide rm : rMainSlides) {
            mainSlides.add(rm.toMainSlide());
        }
        realm.close();

        // Sorting uses MainSlide's own ordering, unlike loadMainSlides, which sorts by order
        // inside the query.
        Collections.sort(mainSlides);

        return mainSlides;
    }

    public RCompanyProfile getRCompanyProfile(Integer cpId) {
        // The instance opened here is never closed, so the returned managed object stays valid.
        RealmQuery<RCompanyProfile> r = getRealm().where(RCompanyProfile.class);
        r.equalTo("cpId", cpId);
        return r.findFirst();
    }

    /**
     * Obtine un obiect Realm pentru a lucra cu datele din baza de date
     *
     * @return obiectul realm cu care putem lucra direct cu DB
     */
    private Realm getRealm() {
        // Realm.init runs on every call, so context must already be set.
        Realm.init(context);

        Realm realm = null;

        try {
            RealmConfiguration configuration = new RealmConfiguration.Builder()
                    .build();
            realm = Realm.getInstance(configuration); // Deschidere baza de date.
        } catch (Exception ex) {
            // If opening fails, the default database file in the app's files directory is deleted
            // and opened again, which loses all stored data. A second failure propagates to the
            // caller.
            new File(context.getFilesDir(), "default.realm").delete();
            RealmConfiguration configuration = new RealmConfiguration.Builder()
                    .build();
            realm = Realm.getInstance(configuration); // Deschidere baza de date.
        }

        return realm;
    }
}

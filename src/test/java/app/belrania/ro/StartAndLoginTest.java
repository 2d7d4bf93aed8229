/*
 * Covers the app's start and login: what BelraniaApplication.onCreate sets up and clears, login
 * and its refusal, forgot password, the guest path and the initial load that stores the slides and
 * installs the first one encrypted. The tests type into the authentication screen with typeAndTap
 * and follow the activities it starts. They read ModelController, the installed files and the
 * headers the back end stub records. One test stops the shared back end and serves other data on
 * its port, then starts the shared one again.
 */
package app.belrania.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.belrania.ro.activities.AuthenticationActivity;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.activities.ProgressActivity;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.core.BelraniaApplication;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.models.MainSlide;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackEnd;

public class StartAndLoginTest extends AppJourney {

    @Test
    public void startJoinsTheSingletonsClearsSharedCPsAndLogsTheRefusedLicence() throws Exception {
        BelraniaApplication application = (BelraniaApplication) RuntimeEnvironment.getApplication();
        File leftOver = new File(FileURLHelper.getInstance().pathForSplitPDF("Old offer"));
        // A one-byte file is written at the split-PDF path of a profile named "Old offer";
        // onCreate is expected to delete it.
        Files.write(leftOver.toPath(), new byte[]{1});

        // onCreate is called again by hand, on the application Robolectric already created, so
        // that its effects follow the file's creation.
        application.onCreate();

        assertFalse(leftOver.exists());
        assertEquals(application, ModelController.getInstance().getContext());
        // Both singletons must hold the application as their context.
        assertEquals(application, WebService.getInstance().getContext());
        // PlugPDF's licence is refused in this run; the test expects that refusal to be logged
        // under the PlugPDF tag, not thrown.
        assertTrue(ShadowLog.getLogsForTag("PlugPDF").stream().anyMatch(log -> log.msg.equals("Invalid license exception")));
    }

    @Test
    public void loginStoresTheUserAndOpensTheLoad() {
        AuthenticationActivity login = typeAndTap(ANA, ANA_PASSWORD, R.id.btnLogin);

        assertEquals(ProgressActivity.class.getName(), started(login));
        assertEquals("Ana Popescu", ModelController.getInstance().getCurrentUser().getFullName());
        next(next(login, ProgressActivity.class), HomeActivity.class);
        // The back end keeps the Authorization header of the last request on each route, so the
        // slide list must have been fetched with "JWT " and the token the login returned.
        assertEquals("JWT " + ModelController.getInstance().getCurrentUser().getToken(), backEnd.authorization("GET /mainslide/"));
    }

    @Test
    public void refusedLoginShowsTheBackEndsMessage() {
        AuthenticationActivity login = typeAndTap(ANA, "wrong", R.id.btnLogin);

        // The back end's 401 message is shown unchanged, and nothing is started or stored.
        assertEquals("Wrong e-mail address or password", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ModelController.getInstance().getCurrentUser());
    }

    @Test
    public void aStoredUserSkipsTheForm() {
        started(typeAndTap(ANA, ANA_PASSWORD, R.id.btnLogin));

        // With a user stored by the earlier login, the launcher goes straight to ProgressActivity.
        assertEquals(ProgressActivity.class.getName(), started(launcher()));
    }

    @Test
    public void forgotPasswordAsksForTheAddressAndShowsTheBackEndsAnswer() {
        typeAndTap("", "", R.id.btnForgot);
        // An empty address is caught in the app before any request is made.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_fill_email), dialogMessage());

        typeAndTap("nobody@example.com", "", R.id.btnForgot);
        assertEquals("There is no account for that e-mail address", dialogMessage());

        typeAndTap(ANA, "", R.id.btnForgot);
        // On success the back end replaces the password with a new random one, so the old password
        // is refused afterwards.
        assertEquals("New password has been sent to the provided e-mail address!", dialogMessage());
        typeAndTap(ANA, ANA_PASSWORD, R.id.btnLogin);
        assertEquals("Wrong e-mail address or password", dialogMessage());
    }

    @Test
    public void aGuestSeesThePublicSlidesOnly() {
        HomeActivity home = home(null, null);

        assertNull(ModelController.getInstance().getCurrentUser());
        // A guest gets 1-Catalog and 2-Services but not 3-Prices, which a signed-in user also
        // gets.
        assertEquals(List.of("1-Catalog", "2-Services"), titles(ModelController.getInstance().getMainSlidesToShow()));
        assertEquals("Guest", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void initialLoadStoresTheSlidesAndInstallsTheFirstOneEncrypted() throws Exception {
        ProgressActivity progress = next(typeAndTap(ANA, ANA_PASSWORD, R.id.btnLogin), ProgressActivity.class);
        HomeActivity home = next(progress, HomeActivity.class);

        // The progress text has the form "<n> MB / <n> MB", with whole numbers.
        assertTrue(((TextView) progress.findViewById(R.id.tvProgress)).getText().toString().matches("\\d+ MB / \\d+ MB"));
        assertEquals(List.of("1-Catalog", "2-Services", "3-Prices"), titles(ModelController.getInstance().getMainSlidesToShow()));
        assertEquals("1-Catalog", CompanyProfileHelper.selectedMainSlide(home).getTitle());
        String installed = filesFile("1-Catalog").getPath();
        // The temporary file named after the slide must be gone once the slide is installed.
        assertFalse(new File(FileURLHelper.getInstance().tempPathForFileName("1-Catalog.tmp.pdf")).exists());
        assertEquals(4, pageCount(installed, Constants.pdfKey));
        try {
            // Opening the file without the key must fail, which shows it is stored encrypted.
            pageCount(installed, "");
            fail("opened without the key");
        } catch (Exception expected) {
            // encrypted
        }
    }

    @Test
    public void initialLoadWithTheSlideAlreadyThereOnlyRefreshesTheList() throws Exception {
        home(ANA, ANA_PASSWORD);
        long installed = filesFile("1-Catalog").lastModified();
        // reset() makes the back end reload its seed, dropping changes such as the login token and
        // the recorded headers; the installed file's time must be unchanged after a new initial
        // load, so the file was not downloaded again.
        backEnd.reset();

        next(Robolectric.buildActivity(ProgressActivity.class).setup().get(), HomeActivity.class);

        assertEquals(installed, filesFile("1-Catalog").lastModified());
    }

    @Test
    public void initialLoadWithoutTheBackEndOrWithOnlyHighlightedSlidesShowsTheInitError() throws Exception {
        // The seed for a second back end holds one public, highlighted slide and no users or
        // profiles.
        File data = Files.createTempDirectory("highlighted").toFile();
        Files.writeString(new File(data, "seed.json").toPath(), "{\"users\": [], \"companyProfiles\": [], \"staticProfiles\": [],"
                + " \"mainSlides\": [{\"mainSlideId\": 5, \"title\": \"5-Awards-hl\", \"pdf\": \"awards.pdf\", \"logo\": \"awards.png\","
                + " \"public\": true, \"highlighted\": true}]}");
        // Stopping the shared back end leaves nothing answering the app and frees its port for
        // another back end.
        BackEnd.stopShared();
        try {
            // Skipping the login goes on as a guest.
            launcher().findViewById(R.id.btnSkip).performClick();
            Robolectric.buildActivity(ProgressActivity.class).setup();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_error), dialogMessage());

            // The new back end listens on the port of belrania.api, where the app sends its
            // requests, and offers only the highlighted slide; that load fails with init_error
            // too.
            BackEnd highlightedOnly = BackEnd.start(data, URI.create(System.getProperty("belrania.api")).getPort());
            try {
                Robolectric.buildActivity(ProgressActivity.class).setup();
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_error), dialogMessage());
            } finally {
                highlightedOnly.stop();
            }
        } finally {
            // shared() starts the shared back end again, because stopShared cleared it.
            BackEnd.shared();
        }
    }

    static List<String> titles(List<MainSlide> slides) {
        List<String> titles = new ArrayList<>();
        slides.forEach(slide -> titles.add(slide.getTitle()));
        return titles;
    }

    static int pageCount(String path, String password) throws Exception {
        // PDFBox opens the file with the password and throws if it is wrong; try-with-resources
        // closes the document either way.
        try (PDDocument document = Loader.loadPDF(new File(path), password)) {
            return document.getNumberOfPages();
        }
    }
}

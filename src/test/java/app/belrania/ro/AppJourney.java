package app.belrania.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.belrania.ro.activities.AuthenticationActivity;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.activities.ProgressActivity;
import app.belrania.ro.controllers.webServices.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stub.backend.BackEnd;

/** Runs the app as a user does, against the back-end stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJourney {
    protected static final String ANA = "ana@example.com";
    protected static final String ANA_PASSWORD = "ana-secret";
    protected BackEnd backEnd;
    /** The controller of the activity opened last, to pause and resume it. */
    protected static ActivityController<? extends Activity> lastOpened;

    @Before
    public void freshBackEnd() throws Exception {
        backEnd = BackEnd.shared();
        backEnd.reset();
        // The WebService singleton outlives a test's application.
        WebService.getInstance().shouldUpdate = false;
    }

    /** Lets this test's requests end and their callbacks run in this test, not in the next one. */
    @After
    public void settle() throws Exception {
        Field client = WebService.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while the network and other threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity that from starts, checks its class and opens it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        lastOpened = controller;
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The fragment of that class that the activity shows, once it shows one. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The class of the activity that from starts next, once it has started one. */
    protected static String started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
    }

    protected static AuthenticationActivity launcher() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return open(AuthenticationActivity.class, intent);
    }

    protected static AuthenticationActivity typeAndTap(String userName, String password, int button) {
        AuthenticationActivity login = launcher();
        ((EditText) login.findViewById(R.id.etEmail)).setText(userName);
        ((EditText) login.findViewById(R.id.etParola)).setText(password);
        login.findViewById(button).performClick();
        return login;
    }

    /** Logs in (a null user goes on as a guest) and runs the initial load to the home screen. */
    protected static HomeActivity home(String userName, String password) {
        AuthenticationActivity login = userName == null ? launcher() : typeAndTap(userName, password, R.id.btnLogin);
        if (userName == null) {
            login.findViewById(R.id.btnSkip).performClick();
        }
        return next(next(login, ProgressActivity.class), HomeActivity.class);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a message dialog (not a progress one), reads its message and closes it. */
    protected static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    protected static File filesFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }
}

/*
 * Drives the home screen under Robolectric, for a signed-in user and for a guest, through the
 * inherited journey helpers, and checks what it shows and starts: the name and menu buttons, the
 * highlighted strip, the slide grid with its status dots, syncing, downloading or selecting a
 * slide, the PDF playback intents, logout and the side menu of static profiles. Each test opens
 * home and acts on its views, dialogs or lifecycle. It then checks the views, the state
 * ModelController keeps and the slide files on disk. Robolectric does not run a launch for a
 * result by itself, so the tests wait for the started activity to finish and hand its result back
 * with receiveResult. The static helpers at the end find, and where needed lay out, the views the
 * tests read.
 */
package app.belrania.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.belrania.ro.activities.DownloadMainSlideActivity;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.activities.PDFActivity;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.core.Constants;
import app.belrania.ro.fragments.SelectPagesFragment;
import app.belrania.ro.fragments.SlidesFragment;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.models.DataWrapper;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.realm.RMainSlide;
import app.belrania.ro.utils.PojoRealmUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppJourney {

    @Test
    public void homeShowsTheUserTheHighlightedStripAndTheSlideGrid() {
        HomeActivity home = home(ANA, ANA_PASSWORD);

        assertEquals("Ana Popescu", text(home, R.id.tvName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMyCP).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnSync).getVisibility());
        // The strip shows "4-News" for its first child, which later tests play as "4-News-HL", so
        // its label is not the stored title as it stands.
        assertEquals(List.of("4-News", "5-Awards"), texts(strip(home), R.id.tvHighlightedTitle));
        GridView grid = slidesGrid(home);
        List<String> titles = new ArrayList<>();
        List<View> cells = new ArrayList<>();
        // Each cell is built by the adapter with no view to recycle, so the grid's contents can be
        // read without laying the GridView out; getItem gives the MainSlide behind cell i.
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((MainSlide) grid.getAdapter().getItem(i)).getTitle());
            cells.add(grid.getAdapter().getView(i, null, grid));
        }
        List<Integer> dots = new ArrayList<>();
        // The status dot's background is a GradientDrawable, so its fill is read from the
        // drawable's color state list.
        cells.forEach(cell -> dots.add(((GradientDrawable) cell.findViewById(R.id.vStatus).getBackground()).getColor().getDefaultColor()));
        assertEquals(List.of("1-Catalog", "2-Services", "3-Prices"), titles);
        // Only 1-Catalog is installed by the initial load (see
        // initialLoadStoresTheSlidesAndInstallsTheFirstOneEncrypted), and only its dot is green.
        assertEquals(List.of(Color.GREEN, Color.RED, Color.RED), dots);
    }

    @Test
    public void aGuestsMenuHidesMyCPAndSync() {
        // Null credentials open home as a guest, as the name "Guest" checked below shows.
        HomeActivity home = home(null, null);

        assertEquals("Guest", text(home, R.id.tvName));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btnMyCP).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btnSync).getVisibility());
    }

    @Test
    public void theUpdateCheckOnResumeShowsTheSyncBadgeAndSyncInstallsTheSlideAgain() throws Exception {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        View badge = home.findViewById(R.id.tvBadge);
        assertEquals(View.GONE, badge.getVisibility());
        File pdf = new File(System.getProperty("backend.data"), "catalog.pdf");
        long modified = pdf.lastModified();
        try {
            // The back end's /checkupdate/ answers true when the served PDF's modification time is
            // later than the app's lastPdfUpdate, so moving catalog.pdf an hour (3,600,000 ms)
            // ahead makes the installed slide look outdated.
            pdf.setLastModified(System.currentTimeMillis() + 3_600_000);
            // Pausing and resuming the same controller runs onResume again, which makes the update
            // check; the badge is awaited because the answer comes asynchronously.
            lastOpened.pause().resume();
            waitFor(() -> badge.getVisibility() == View.VISIBLE);
        } finally {
            // The time is put back even if the wait fails, so later tests see catalog.pdf
            // unchanged.
            pdf.setLastModified(modified);
        }
        File installed = filesFile("1-Catalog");
        // Zeroing the installed file's time lets the check after sync prove that the file was
        // written again.
        installed.setLastModified(0);

        tap(home, R.id.btnSync);

        waitFor(() -> badge.getVisibility() == View.GONE);
        assertTrue(installed.lastModified() > 0);
        // The reinstalled file still opens with the app's key and has the catalog's four pages,
        // and a backup copy exists afterwards.
        assertEquals(4, StartAndLoginTest.pageCount(installed.getPath(), Constants.pdfKey));
        assertTrue(new File(FileURLHelper.getInstance().backupPathForFileName("1-Catalog")).exists());
    }

    @Test
    public void aSlideNotDownloadedIsDownloadedThenItsPageGridOpens() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        GridView grid = slidesGrid(home);
        // Cell 1 is 2-Services, which the initial load did not install, so tapping its logo starts
        // DownloadMainSlideActivity instead of opening its pages.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivSlideLogo).performClick();

        DownloadMainSlideActivity download = next(home, DownloadMainSlideActivity.class);
        // The download runs asynchronously; the activity finishing marks its end.
        waitFor(download::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        assertTrue(filesFile("2-Services").exists());
        // The slide is already selected before home has received any result.
        assertEquals("2-Services", CompanyProfileHelper.selectedMainSlide(home).getTitle());
        // Robolectric does not deliver a started activity's result by itself, so the OK result is
        // handed to home before its page grid, three pages for 2-Services, is read.
        shadowOf(home).receiveResult(new Intent(home, DownloadMainSlideActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals(3, pagesGrid(home).getCount());
    }

    @Test
    public void aDownloadedSlideIsSelectedAndItsPageGridOpens() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        GridView grid = slidesGrid(home);

        // Cell 0, the installed 1-Catalog, opens its four-page grid directly, with no download
        // activity.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivSlideLogo).performClick();

        assertEquals(4, pagesGrid(home).getCount());
        TextView title = fragment(home, SelectPagesFragment.class).getView().findViewById(R.id.tvTitle);
        // The heading reads "Catalog" while the slide's title is "1-Catalog", so the heading is
        // not the raw title.
        assertEquals("Catalog", title.getText().toString());
    }

    @Test
    public void aFailedSlideDownloadShowsTheInitError() {
        home(ANA, ANA_PASSWORD);
        // The stored 2-Services slide now points at missing.pdf, which the back end answers with
        // 404, so the download itself fails.
        breakDownload("2-Services", "services.pdf");

        // The download activity is opened directly with the title extra rather than from home; its
        // failure shows init_error in a dialog.
        open(DownloadMainSlideActivity.class, new Intent().putExtra("title", "2-Services"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_error), dialogMessage());

        // The PDF comes, but it can't be put in place.
        assertTrue(filesFile("3-Prices").mkdir());
        // mkdir succeeding shows nothing was at 3-Prices' file path before; the directory now
        // occupies it.
        open(DownloadMainSlideActivity.class, new Intent().putExtra("title", "3-Prices"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.init_error), dialogMessage());
    }

    @Test
    public void aHighlightedSlideWhoseDownloadFailsIsNotPlayed() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        // The highlighted slide's stored URL is broken the same way, so tapping it in the strip
        // starts a download that fails.
        breakDownload("4-News-HL", "news.pdf");
        strip(home).getChildAt(0).performClick();
        DownloadMainSlideActivity download = next(home, DownloadMainSlideActivity.class);

        // ProgressDialog is itself an android.app.AlertDialog, so the wait passes over the
        // progress dialog and stops only at the error dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button ends the download activity; whatever result code it set is passed on
        // to home, with no data.
        waitFor(download::isFinishing);
        shadowOf(home).receiveResult(new Intent(home, DownloadMainSlideActivity.class), shadowOf(download).getResultCode(), null);

        // Home must start no activity, PDFActivity included, for a slide whose download failed.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Points the stored slide at a PDF that the back end hasn't got. */
    static void breakDownload(String title, String pdf) {
        // Copies the stored slide into a new RMainSlide, swaps the PDF's file name in its URL for
        // missing.pdf and saves it through saveOrUpdate. If the name does not occur in the URL,
        // replace changes nothing and the download is not broken.
        MainSlide slide = ModelController.getInstance().mainSlideForTitle(title);
        RMainSlide broken = new RMainSlide();
        PojoRealmUtil.copyProperties(slide, broken);
        broken.setSlide(slide.getSlide().replace(pdf, "missing.pdf"));
        ModelController.getInstance().saveOrUpdate(broken);
    }

    @Test
    public void aHighlightedSlideIsDownloadedThenPlayedAndLaterPlayedAtOnce() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        // The first tap on the not yet installed highlighted slide starts a download, and
        // PDFActivity comes only after home receives the OK result.
        strip(home).getChildAt(0).performClick();
        waitFor(next(home, DownloadMainSlideActivity.class)::isFinishing);
        shadowOf(home).receiveResult(new Intent(home, DownloadMainSlideActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("4-News-HL", played(home).getStringExtra("pdfTitle"));

        // Now installed, the slide is played at once: the next launch is PDFActivity, with no
        // download in between.
        strip(home).getChildAt(0).performClick();

        Intent play = played(home);
        assertEquals("4-News-HL", play.getStringExtra("pdfTitle"));
        // Opening PDFActivity with the play intent shows that the installed file opens, with two
        // pages.
        assertEquals(2, ((com.epapyrus.plugpdf.core.viewer.ReaderView) open(PDFActivity.class, play).findViewById(R.id.rvPdf)).getPageCount());

        // The highlighted slide is now the selected one, so a new home shows no slide as active.
        HomeActivity again = open(HomeActivity.class, new Intent());
        assertEquals(4, ((GridView) CompanyProfileTest.catalogPages(again).findViewById(R.id.gvPages)).getCount());
    }

    @Test
    public void thePageGridPlaysThePdfFromTheStartOrFromATappedPage() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        GridView grid = slidesGrid(home);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivSlideLogo).performClick();
        GridView pages = pagesGrid(home);

        // With 1-Catalog's page grid open, btnPlayCP plays from page 0 and tapping cell 2 plays
        // from that page.
        tap(home, R.id.btnPlayCP);
        Intent fromStart = played(home);
        pages.getAdapter().getView(2, null, pages).findViewById(R.id.ivSlideLogo).performClick();
        // played() takes each intent off Robolectric's queue of started activities, so the two
        // calls return the two launches in order.
        Intent fromPage = played(home);

        assertEquals("1-Catalog", fromStart.getStringExtra("pdfTitle"));
        assertEquals(0, fromStart.getIntExtra("page", -1));
        // The tapped page reaches the reader, which opens at index 2.
        assertEquals(2, ((com.epapyrus.plugpdf.core.viewer.ReaderView) open(PDFActivity.class, fromPage).findViewById(R.id.rvPdf)).getPageIdx());
    }

    @Test
    public void logoutClearsTheUserAndTheSlidesAndLeaves() {
        HomeActivity home = home(ANA, ANA_PASSWORD);

        // For a signed-in user, logout asks for confirmation first; the positive button confirms.
        tap(home, R.id.btnLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The logout goes through the back end, so the finish is awaited; afterwards the user, the
        // stored slide and its installed file are all gone.
        waitFor(home::isFinishing);
        assertNull(ModelController.getInstance().getCurrentUser());
        assertNull(ModelController.getInstance().mainSlideForTitle("1-Catalog"));
        assertTrue(!filesFile("1-Catalog").exists());
    }

    @Test
    public void aLogoutAnsweredAfterHomeIsGoneEndsQuietly() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        // The controller of this home is kept before the tap so that its lifecycle can be ended on
        // it.
        ActivityController<? extends Activity> controller = lastOpened;
        tap(home, R.id.btnLogout);

        // Holding the back end's lock keeps its answer back until home is gone.
        synchronized (backEnd) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // BackEnd.handle takes the same monitor before routing a request, so the logout is not
            // answered until home has been paused, stopped and destroyed.
            controller.pause().stop().destroy();
        }

        // Even with home destroyed, the late answer still clears the current user.
        waitFor(() -> ModelController.getInstance().getCurrentUser() == null);
    }

    @Test
    public void aGuestJustLeaves() {
        HomeActivity home = home(null, null);

        tap(home, R.id.btnLogout);

        // A guest's logout needs no dialog and no back end, so home is finishing right after the
        // tap, with no wait.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theSideMenuListsTheSlidesStaticProfilesAndPlaysThem() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        ListView menu = home.findViewById(R.id.lvStaticProfiles);
        // The menu's adapter is set once the static profiles are loaded, so the test waits for it.
        waitFor(() -> menu.getAdapter() != null);
        assertEquals(2, menu.getAdapter().getCount());
        View row = menu.getAdapter().getView(0, null, menu);
        // Row 0 is the "Standard offers" set; tapping its title plays that set's pages [3, 1].
        assertEquals("Standard offers", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

        row.findViewById(R.id.tvTitle).performClick();
        assertEquals(List.of(3, 1), pageList(played(home)));

        // btnOpen expands the row into its company profiles; the third child, "Full offer", plays
        // pages [0, 1, 2].
        row.findViewById(R.id.btnOpen).performClick();
        ViewGroup rows = row.findViewById(R.id.llMainLayout);
        assertEquals(3, rows.getChildCount());
        assertEquals("Full offer", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        assertEquals(List.of(0, 1, 2), pageList(played(home)));

        // Binding row 0 again into the same expanded view must not add its profiles a second time.
        menu.getAdapter().getView(0, row, menu);
        assertEquals("bound again, the open row lists its profiles once", 3, rows.getChildCount());
    }

    static RecyclerView strip(HomeActivity home) {
        // A RecyclerView creates its child views only during layout, so the strip is measured and
        // laid out at exactly 1000 by 100 pixels before its children are read.
        RecyclerView strip = home.findViewById(R.id.rvHighlighteds);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        return strip;
    }

    static List<String> texts(ViewGroup group, int id) {
        // Every child must hold a TextView with the id, or the cast or a null result from
        // findViewById fails the test.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static GridView slidesGrid(HomeActivity home) {
        // The slides fragment's root view is the GridView itself.
        return (GridView) fragment(home, SlidesFragment.class).getView();
    }

    static GridView pagesGrid(HomeActivity home) {
        return fragment(home, SelectPagesFragment.class).getView().findViewById(R.id.gvPages);
    }

    /** The PDFActivity that home starts next. */
    static Intent played(Activity home) {
        // The next launch must be PDFActivity; getNextStartedActivity then removes its intent from
        // Robolectric's queue and returns it.
        assertEquals(PDFActivity.class.getName(), started(home));
        return shadowOf(home).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static List<Integer> pageList(Intent play) {
        // The pages travel as a DataWrapper extra whose objects are taken to be Integers; the cast
        // is unchecked, so other contents fail only when read.
        return (List<Integer>) ((DataWrapper) play.getSerializableExtra("pageList")).getObjects();
    }
}

/*
 * Drives company profiles from end to end as Ana: making one from picked catalog pages, editing,
 * listing, playing, deleting and exporting. Each test logs in through home() and moves through the
 * screens by clicking views. It then checks the screens, the dialogs, the local store and the back
 * end's JSON, which backEndPages reads. The static helpers at the bottom open the page picker,
 * pick pages, save under a title and select profiles; the shared ones also serve HomeTest.
 */
package app.belrania.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.activities.PDFActivity;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.fragments.MyCPFragment;
import app.belrania.ro.fragments.SelectPagesFragment;
import app.belrania.ro.fragments.SortCompanyFragment;
import app.belrania.ro.models.CompanyProfile;

import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackEnd;

public class CompanyProfileTest extends AppJourney {

    /**
     * The pages are picked in the order 2, 4, 1. Moving position 2 to the top gives 1, 2, 4, and
     * the expected [1, 2] means the deleted row held page 4.
     */
    @Test
    public void createACompanyProfileFromPickedPagesDraggedLessADeletedRow() throws Exception {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        View pages = catalogPages(home);
        pages.findViewById(R.id.btnCreateCP).performClick();
        pickPages(pages, 2, 4, 1);
        pages.findViewById(R.id.btnPlayCP).performClick();
        View sort = fragment(home, SortCompanyFragment.class).getView();
        // Without an explicit measure and layout the RecyclerView has no row views, so
        // findViewWithTag below would find nothing.
        RecyclerView rows = laidOut(((DragListView) sort.findViewById(R.id.drag_list_view)).getRecyclerView());
        // A drag moves page 1 to the top, and the rows are not bound again before the delete.
        ((DragItemAdapter<?, ?>) rows.getAdapter()).changeItemPosition(2, 0);
        rows.findViewWithTag("Page 3").findViewById(R.id.btnDelete).performClick();

        saveTitled(sort, "Bank pitch");

        // The back end is read only after the sort screen is gone, which is after the save has
        // run.
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SortCompanyFragment));
        assertEquals(List.of(1, 2), backEndPages("Bank pitch"));
    }

    /**
     * Three checks run in turn on the same screens: no picked pages, then an empty title, then a
     * pending update. Each gives its own dialog, and the empty page list at the end shows that
     * nothing was saved.
     */
    @Test
    public void emptyTitleNoPagesAndAPendingUpdateStopTheSave() throws Exception {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        View pages = catalogPages(home);
        pages.findViewById(R.id.btnCreateCP).performClick();
        pages.findViewById(R.id.btnPlayCP).performClick();
        assertEquals(home.getString(R.string.select_pages), dialogMessage());

        pickPages(pages, 1);
        pages.findViewById(R.id.btnPlayCP).performClick();
        View sort = fragment(home, SortCompanyFragment.class).getView();
        saveTitled(sort, "");
        assertEquals(home.getString(R.string.provide_title), dialogMessage());

        // This sets the WebService singleton's update flag; freshBackEnd sets it back to false
        // before the next test.
        WebService.getInstance().shouldUpdate = true;
        saveTitled(sort, "Late pitch");
        assertEquals(home.getString(R.string.cannot_create_new_profile), dialogMessage());
        assertEquals(List.of(), backEndPages("Late pitch"));
    }

    /**
     * Position 1 is "Hotel pitch", the second title listed, so selecting it must show that title
     * and the row of actions.
     */
    @Test
    public void myCPsListsTheUsersProfilesOfTheSelectedSlideAndSelectsOne() {
        HomeActivity home = home(ANA, ANA_PASSWORD);

        GridView grid = myCPs(home);

        assertEquals(List.of("Retail pitch", "Hotel pitch"), titles(grid));
        select(grid, 1);
        assertEquals("Hotel pitch", text(home, R.id.tvmycpTitle));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llButtons).getVisibility());
    }

    /**
     * The played list [2, 0] holds zero-based pages. They match the 1-based values [3, 1] that the
     * editing test reads back for this profile, and the reader opens on the first of them, index
     * 2.
     */
    @Test
    public void playingACompanyProfileShowsOnlyItsPages() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        select(myCPs(home), 0);

        tap(home, R.id.btnPlayCP);

        Intent play = HomeTest.played(home);
        assertEquals(List.of(2, 0), HomeTest.pageList(play));
        assertEquals(2, ((ReaderView) open(PDFActivity.class, play).findViewById(R.id.rvPdf)).getPageIdx());
    }

    /**
     * The first save tap only opens the title input, filled with the current title. saveTitled
     * taps save again, types the new title and confirms, and the pages stay [3, 1].
     */
    @Test
    public void editingACompanyProfileSavesItsNewTitleAndReturnsToMyCPs() throws Exception {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        select(myCPs(home), 0);
        tap(home, R.id.btnEditCP);
        View pages = fragment(home, SelectPagesFragment.class).getView();
        pages.findViewById(R.id.btnPlayCP).performClick();
        View sort = fragment(home, SortCompanyFragment.class).getView();
        sort.findViewById(R.id.btnSave).performClick();
        assertEquals("Retail pitch", ((EditText) sort.findViewById(R.id.etTitleInput)).getText().toString());

        saveTitled(sort, "Retail pitch, short");

        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyCPFragment));
        assertEquals(List.of(3, 1), backEndPages("Retail pitch, short"));
    }

    @Test
    public void deletingACompanyProfileAsksThenRemovesItHereAndOnTheBackEnd() throws Exception {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        GridView grid = myCPs(home);
        select(grid, 1);

        tap(home, R.id.btnDelete);
        View confirmation = home.findViewById(R.id.rlDeleteConfirmation);
        // A negative translation means the confirmation panel has slid into view; taps before that
        // would miss it.
        waitFor(() -> confirmation.getTranslationY() < 0);
        // A second tap before the answer (held back by the back end's lock) deletes nothing more.
        synchronized (backEnd) {
            tap(home, R.id.btnSaveTitle);
            tap(home, R.id.btnSaveTitle);
        }

        // One delete leaves one profile. It is gone from the local store (getRCompanyProfile(2))
        // and from the back end.
        waitFor(() -> grid.getCount() == 1);
        assertNull(ModelController.getInstance().getRCompanyProfile(2));
        assertEquals(List.of(), backEndPages("Hotel pitch"));

        select(grid, 0);
        tap(home, R.id.btnDelete);
        waitFor(() -> confirmation.getTranslationY() < 0);
        tap(home, R.id.btnSaveTitle);

        waitFor(() -> grid.getCount() == 0);
        // Deleting the last profile leaves the action row invisible.
        assertEquals("no actions are left on a deleted profile", View.INVISIBLE, home.findViewById(R.id.llButtons).getVisibility());
        // Every dialog shown during the test was a progress dialog, so no error message appeared.
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(dialog -> dialog instanceof ProgressDialog));
    }

    /**
     * The shared back end is stopped during the tap and started again in finally, so later tests
     * still reach it.
     */
    @Test
    public void deletingOfflineOnlyWarns() throws Exception {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        select(myCPs(home), 1);
        BackEnd.stopShared();
        try {
            tap(home, R.id.btnDelete);

            assertEquals(home.getString(R.string.cannot_delete_offline), dialogMessage());
        } finally {
            BackEnd.shared();
        }
    }

    @Test
    public void exportWritesTheProfilesPagesInOrderAndOffersThemToShare() throws Exception {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        select(myCPs(home), 0);

        tap(home, R.id.btnExport);

        // Export ends by starting a chooser that wraps a share intent; its stream URI uses
        // HomeActivity's provider authority.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.belrania.ro.activities.HomeActivity.provider", shared.getAuthority());
        File exported = new File(home.getCacheDir(), "SharedCPs/Retail pitch.pdf");
        try (PDDocument pdf = Loader.loadPDF(exported)) {
            List<Integer> widths = new ArrayList<>();
            for (PDPage page : pdf.getPages()) {
                widths.add((int) page.getMediaBox().getWidth());
            }
            // The media box widths tell the exported pages apart, so the list also checks their
            // order.
            assertEquals(List.of(403, 401), widths);
        }
    }

    /**
     * Deleting 1-Catalog from the files folder makes the export fail. The test checks that a
     * message appears, that no progress dialog is left showing and that nothing is shared.
     */
    @Test
    public void aFailedExportClosesItsProgressAndSaysSo() {
        HomeActivity home = home(ANA, ANA_PASSWORD);
        select(myCPs(home), 0);
        assertTrue(filesFile("1-Catalog").delete());

        tap(home, R.id.btnExport);

        dialogMessage();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    static View catalogPages(HomeActivity home) {
        GridView slides = HomeTest.slidesGrid(home);
        // getView with a null convertView builds a fresh row from the adapter, and clicking its
        // logo runs the listener the adapter set on it.
        slides.getAdapter().getView(0, null, slides).findViewById(R.id.ivSlideLogo).performClick();
        return fragment(home, SelectPagesFragment.class).getView();
    }

    /** Taps the 1-based pages in the page grid. */
    static void pickPages(View pagesFragment, int... pages) {
        GridView grid = pagesFragment.findViewById(R.id.gvPages);
        for (int page : pages) {
            // page - 1 turns the 1-based page into the adapter position, so pickPages(pages, 2, 4,
            // 1) clicks positions 1, 3 and 0.
            grid.getAdapter().getView(page - 1, null, grid).findViewById(R.id.ivSlideLogo).performClick();
        }
    }

    /**
     * The order matters: the first tap shows the title input, which must exist before the text is
     * set and confirmed.
     */
    static void saveTitled(View sort, String title) {
        sort.findViewById(R.id.btnSave).performClick();
        ((EditText) sort.findViewById(R.id.etTitleInput)).setText(title);
        sort.findViewById(R.id.btnSaveTitle).performClick();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Exactly 800 by 800 pixels gives the list room to lay out the rows the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        return list;
    }

    static GridView myCPs(HomeActivity home) {
        tap(home, R.id.btnMyCP);
        GridView grid = fragment(home, MyCPFragment.class).getView().findViewById(R.id.gvCPs);
        // The fragment sets the grid's adapter only once the profiles have loaded, so callers wait
        // for it before they read any rows.
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((CompanyProfile) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    static void select(GridView grid, int position) {
        // A click on a row's border is what selects that profile.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.vBorder).performClick();
    }

    /** The pages that the back end holds for Ana's profile of that title; none when it has none. */
    static List<Integer> backEndPages(String title) throws Exception {
        // The back end's base address comes from the belrania.api system property, and the query
        // asks for Ana's profiles only.
        String address = System.getProperty("belrania.api") + "/companyprofile/?userName=" + ANA;
        List<Integer> pages = new ArrayList<>();
        try (InputStream in = new URL(address).openStream()) {
            for (JsonElement profile : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (profile.getAsJsonObject().get("title").getAsString().equals(title)) {
                    // This collects each page's "value" in array order for every profile with that
                    // exact title. With no match the list stays empty, and two profiles with the
                    // same title would give their pages one after the other.
                    profile.getAsJsonObject().getAsJsonArray("pages").forEach(page -> pages.add(page.getAsJsonObject().get("value").getAsInt()));
                }
            }
        }
        return pages;
    }
}

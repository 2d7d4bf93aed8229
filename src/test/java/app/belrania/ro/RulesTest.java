/*
 * Checks rules of the app that lie under its screens: that the PDF reader keeps to the pages of a
 * page list, that the Gson from DotConverterFactory maps the back end's JSON into the models, and
 * that older screens still open. The reader test drives ReaderView directly and taps a link
 * through the viewer's private listener. The parsing tests feed JSON strings to that Gson. The
 * screen test opens each activity after a login.
 */
package app.belrania.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import app.belrania.ro.activities.MyCompanyActivity;
import app.belrania.ro.activities.PDFActivity;
import app.belrania.ro.activities.SelectCompanyActivity;
import app.belrania.ro.activities.SortCompanyActivity;
import app.belrania.ro.adapters.DotConverterFactory;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.DataWrapper;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.StaticProfile;
import app.belrania.ro.models.User;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppJourney {
    /**
     * Every parsing test uses the Gson taken from DotConverterFactory, so what is checked is the
     * factory's configuration, not plain Gson.
     */
    private final Gson gson = DotConverterFactory.create().getGson();

    @Test
    public void aPageListKeepsTheReaderOnItsPages() throws Exception {
        home(ANA, ANA_PASSWORD);
        ArrayList<Integer> pageList = new ArrayList<>(List.of(1, 0, 2));
        // The list [1, 0, 2] holds page indexes in playing order; the reader opens at its first
        // entry, index 1.
        ReaderView reader = open(PDFActivity.class, new Intent().putExtra("pageList", new DataWrapper(pageList))).findViewById(R.id.rvPdf);
        assertEquals(1, reader.getPageIdx());

        // goToPage stands for a swipe: one index below the current page is a step back, one above
        // is a step forward, and the test expects the reader to move within the list instead.
        // Traced: at index 1 (list position 0) a step back stays, a jump to 3 snaps back, and a
        // step to 2 moves to position 1, index 0; from there a request for 1 is a step forward, to
        // position 2, index 2.
        reader.goToPage(0);
        assertEquals("a swipe back at the first page stays", 1, reader.getPageIdx());
        reader.goToPage(3);
        assertEquals("a jump of two snaps back", 1, reader.getPageIdx());
        reader.goToPage(2);
        assertEquals("a swipe forward takes the next listed page", 0, reader.getPageIdx());
        reader.goToPage(1);
        assertEquals(2, reader.getPageIdx());
        reader.goToPage(3);
        assertEquals("a swipe forward at the last page stays", 2, reader.getPageIdx());
        reader.goToPage(1);
        assertEquals("a swipe back takes the previous listed page", 0, reader.getPageIdx());
        // A link tap is no swipe: goto:2 jumps to index 2, and a step back from there still takes
        // the entry listed before it, index 0.
        tapLink(reader, "goto:2");
        assertEquals(2, reader.getPageIdx());
        reader.goToPage(1);
        assertEquals("a swipe back from a linked page takes the page listed before it", 0, reader.getPageIdx());
    }

    /** Taps a link annotation, as the viewer tells of a tap on one. */
    static void tapLink(ReaderView reader, String destination) throws Exception {
        // The listener is a private field of ReaderView, so it is read by reflection with the
        // access check lifted; the AnnotLink built from the destination is passed to onTapUp as
        // the viewer would pass it.
        Field listener = ReaderView.class.getDeclaredField("annotEventListener");
        listener.setAccessible(true);
        ((AnnotEventListener) listener.get(reader)).onTapUp(new AnnotLink(destination));
    }

    @Test
    public void theAdaptersReadSnakeCaseKeysNullsAndUnknownKeys() {
        // Snake-case keys fill the fields, a null role is accepted, and unknown keys, a nested
        // object among them, are skipped without error.
        User user = gson.fromJson("{\"user_id\": 7, \"username\": \"ana\", \"full_name\": \"Ana\", \"role\": null,"
                + " \"unknown\": 3, \"nested\": {\"a\": [1]}}", User.class);
        assertEquals(Integer.valueOf(7), user.getUserId());
        assertEquals("Ana", user.getFullName());
        assertEquals("ana", user.getUserName());

        // Null title and logo parse to nulls, and the unknown array and the public flag do not
        // stop parsing.
        List<MainSlide> slides = gson.fromJson("[{\"main_slide_id\": 3, \"title\": null, \"logo\": null,"
                + " \"highlighted\": true, \"extra\": [1, 2], \"public\": false}]", new TypeToken<List<MainSlide>>() {}.getType());
        assertEquals(Integer.valueOf(3), slides.get(0).getMainSlideId());
        assertNull(slides.get(0).getTitle());
        assertNull(slides.get(0).getLogo());
        assertTrue(slides.get(0).getHighlighted());
    }

    @Test
    public void companyProfilesComeAsAnArrayOrWrappedInAnObject() {
        String profile = "{\"cp_id\": 5, \"static\": null, \"last_modification\": \"2024-05-06\", \"pages\": [{\"page_id\": 9, \"key\": 0, \"value\": 2}],"
                + " \"main_slide\": {\"main_slide_id\": 1, \"logo\": {\"photoId\": 1, \"width\": 40, \"photoURL\": \"u\"}}}";
        // The same profile is parsed from an object wrapping it with count and companyProfiles and
        // from a bare array; both must give the same list.
        List<CompanyProfile> wrapped = gson.fromJson("{\"count\": 1, \"companyProfiles\": [" + profile + "]}", new TypeToken<List<CompanyProfile>>() {}.getType());
        List<CompanyProfile> bare = gson.fromJson("[" + profile + "]", new TypeToken<List<CompanyProfile>>() {}.getType());

        for (List<CompanyProfile> profiles : List.of(wrapped, bare)) {
            assertEquals(Integer.valueOf(5), profiles.get(0).getCpId());
            // Pages come as objects of page_id, key and value and are read into the page list; the
            // nested main slide brings its logo's photoURL.
            assertEquals(Integer.valueOf(2), profiles.get(0).getPageList().get(0).getValue());
            assertEquals("u", profiles.get(0).getMainSlide().getLogo().getPhotoURL());
        }
        // Static profiles come wrapped as well, under staticProfiles, and unwrap to a list of one.
        List<StaticProfile> sets = gson.fromJson("{\"count\": 1, \"staticProfiles\": [{\"static_id\": 4, \"title\": \"Fair\"}]}",
                new TypeToken<List<StaticProfile>>() {}.getType());
        assertEquals(1, sets.size());
    }

    @Test
    public void theOlderScreensOpen() {
        home(ANA, ANA_PASSWORD);

        GridView pages = open(SelectCompanyActivity.class, new Intent()).findViewById(R.id.gvPages);
        assertEquals(4, pages.getCount());
        ArrayList<Integer> picked = new ArrayList<>(List.of(2, 3));
        // SortCompanyActivity gets the picked pages in a DataWrapper extra and lists one row for
        // each.
        DragListView sort = open(SortCompanyActivity.class, new Intent().putExtra("pages", new DataWrapper(picked))).findViewById(R.id.drag_list_view);
        RecyclerView.Adapter<?> rows = sort.getRecyclerView().getAdapter();
        assertEquals(2, rows.getItemCount());
        MyCompanyActivity mine = open(MyCompanyActivity.class, new Intent());
        // MyCompanyActivity fills its grid asynchronously, so the test waits for the adapter.
        waitFor(() -> ((GridView) mine.findViewById(R.id.gvCPs)).getAdapter() != null);
        assertNotNull(mine.findViewById(R.id.rlDeleteConfirmation));
    }
}

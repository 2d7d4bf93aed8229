/*
 * Shows a grid of page thumbnails from the selected main slide's PDF, where the user picks pages
 * for a company profile. When a "cp" JSON extra is passed, that existing profile's pages start out
 * selected. The PDF is opened in a PlugPDF ReaderView, which PagesAdapter uses to render the grid.
 * nextTapped sends the selected page numbers, plus the profile JSON when editing, to
 * SortCompanyActivity and waits for a result. A RESULT_OK coming back, or a tap on the menu
 * button, finishes this activity so the chain of screens unwinds.
 */
package app.belrania.ro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import app.belrania.ro.R;
import app.belrania.ro.adapters.PagesAdapter;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.helpers.FileManagementHelper;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.DataWrapper;
import app.belrania.ro.models.PageObject;

import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class SelectCompanyActivity extends AppCompatActivity {

    private PagesAdapter pagesAdapter;
    private GridView gridView;
    private ReaderView readerView;

    private CompanyProfile companyProfile;

    /**
     * Matched in onActivityResult to recognise the result coming back from SortCompanyActivity.
     */
    private int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company);

        gridView = findViewById(R.id.gvPages);

        if (getIntent().hasExtra("cp")) {
            String jsonString = getIntent().getStringExtra("cp");

            Gson gson = new GsonBuilder().create();

            companyProfile = gson.fromJson(jsonString, CompanyProfile.class);
        }

        readerView = new ReaderView(this);

        // Requires a selected main slide; its title names the file that is read and opened with
        // the PDF key.
        byte[] fileBuffer = FileManagementHelper.readAssetFile(CompanyProfileHelper.selectedMainSlide(this).getTitle(), false, this);
        readerView.openData(fileBuffer, fileBuffer.length, Constants.pdfKey);

        pagesAdapter = new PagesAdapter(this, readerView);

        if (companyProfile != null) {

            List<Integer> selectedPages = new ArrayList<>();

            // Each PageObject value is a 1-based page number, the same form the adapter keeps in
            // its selections.
            for (PageObject page : companyProfile.getPageList()) {
                selectedPages.add(page.getValue());
            }

            pagesAdapter.setSelectedPages(selectedPages);
        }

        gridView.setAdapter(pagesAdapter);
    }

    public void menuTapped(View sender) {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void clearTapped(View sender) {

        // When editing an existing profile, Clear closes the screen without setting a result, so
        // SelectCompanyActivity's caller is not told to finish.
        if (companyProfile != null) {
            finish();
        } else {
            // Clear UI tapped.

            for (Integer pageNumber : pagesAdapter.getSelectedPages()) {

                // Maps a 1-based page to an on-screen child index; for example, page 12 with first
                // visible position 8 gives index 3. Pages scrolled off-screen have no child view
                // and are skipped here, so clearSelections must still reset them in the adapter.
                int currentIndex = pageNumber - 1 - gridView.getFirstVisiblePosition();
                if (currentIndex >= 0 && currentIndex < gridView.getChildCount()) {

                    View selectedImageView = gridView.getChildAt(currentIndex).findViewById(R.id.ivSelected);

                    selectedImageView.setVisibility(View.GONE);
                }

            }

            pagesAdapter.clearSelections();
        }
    }

    public void nextTapped(View sender) {

        if (pagesAdapter.getSelectedPages().size() > 0) {
            Intent intent = new Intent(this, SortCompanyActivity.class);
            intent.putExtra("pages", new DataWrapper(pagesAdapter.getSelectedPages()));

            if (companyProfile != null) {
                // Profile dates are serialised with this pattern before the JSON is passed on to
                // the sort screen.
                Gson gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss z yyyy").create();

                String jsonString = gson.toJson(companyProfile);

                intent.putExtra("cp", jsonString);
            }

            startActivityForResult(intent, REQUEST_CODE);
        } else {
            DialogHelper.createAndShowDialog(getString(R.string.select_pages), getString(R.string.no_pages_selected), this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from SortCompanyActivity, sent after a save or from its menu button, closes
        // this screen as well.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}

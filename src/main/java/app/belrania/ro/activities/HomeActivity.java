/*
 * Main screen that hosts a menu fragment on the left and swaps detail fragments (slides, page
 * selection, sorting, saved profiles, welcome) on the right, above a horizontal list of
 * highlighted main slides. Local broadcasts let other components show the sync badge or play a
 * saved company profile. Tapping a highlighted slide plays its PDF if it is already on disk;
 * otherwise it starts DownloadMainSlideActivity and plays the slide when that returns OK. splitPDF
 * builds a new PDF from a profile's pages on a background thread and offers it through a share
 * chooser via a FileProvider URI. Each onResume asks WebService to check the selected main slide
 * for updates.
 */
package app.belrania.ro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.belrania.ro.R;
import app.belrania.ro.adapters.HighlightedAdapter;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.core.Constants;
import app.belrania.ro.fragments.MenuFragment;
import app.belrania.ro.fragments.MyCPFragment;
import app.belrania.ro.fragments.SelectPagesFragment;
import app.belrania.ro.fragments.SlidesFragment;
import app.belrania.ro.fragments.SortCompanyFragment;
import app.belrania.ro.fragments.WelcomeFragment;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.DataWrapper;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.realm.RCompanyProfile;
import app.belrania.ro.models.realm.RPageObject;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements HighlightedAdapter.IHighlightedAdapter {

    private RecyclerView recyclerView;
    private MenuFragment menuFragment;
    private WelcomeFragment welcomeFragment;
    private SlidesFragment slidesFragment;
    private MyCPFragment myCPFragment;
    private SelectPagesFragment selectPagesFragment;
    private SortCompanyFragment sortCompanyFragment;
    private int MENU_WIDTH = 350;
    private RelativeLayout menuLayout;
    private RelativeLayout mainLayout;
    private boolean wasWelcomeHidden;
    private BroadcastReceiver mMessageReceiver;
    /**
     * Backing list for highlightedAdapter, filled once from ModelController in onCreate.
     */
    private ArrayList<MainSlide> highlighteds;
    private HighlightedAdapter highlightedAdapter;
    /**
     * Title of the highlighted slide being downloaded, kept across DownloadMainSlideActivity so
     * onActivityResult knows what to play.
     */
    private String selectedHighlighted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        highlighteds = new ArrayList<>();

        setContentView(R.layout.activity_home);

        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "shouldUpdate" toggles the menu badge from a boolean extra; "playCP" loads the
                // stored profile with the "cpId" extra (0 when the extra is absent) and plays its
                // pages.
                switch (intent.getAction()) {
                    case "shouldUpdate":
                        menuFragment.shouldShowBadge(intent.getBooleanExtra("shouldUpdate", false));
                        break;
                    case "playCP":
                        playCP(ModelController.getInstance().getRCompanyProfile(intent.getIntExtra("cpId", 0)));
                        break;
                }
            }
        };

        recyclerView = findViewById(R.id.rvHighlighteds);

        RelativeLayout leftMenuContainer = findViewById(R.id.rlMenu);
        RelativeLayout rightMenuContainer = findViewById(R.id.rlMain);

        menuFragment = new MenuFragment();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The two layouts get generated ids because fragment transactions target containers by id;
        // they are then placed inside the layout's rlMenu and rlMain views.
        menuLayout = new RelativeLayout(this);
        menuLayout.setId(View.generateViewId());

        mainLayout = new RelativeLayout(this);
        mainLayout.setId(View.generateViewId());

        // commit() only schedules the transaction, so menuLayout is already attached to the left
        // container by the time the fragment is placed in it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(menuLayout.getId(), menuFragment);
        ft.commit();

        welcomeFragment = new WelcomeFragment();
        slidesFragment = new SlidesFragment();
        myCPFragment = new MyCPFragment();

        leftMenuContainer.addView(menuLayout);
        rightMenuContainer.addView(mainLayout);

        // One receiver is registered under two filters, one per action, and it is unregistered
        // once in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("shouldUpdate"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("playCP"));

        highlighteds.addAll(ModelController.getInstance().getHighlighteds());

        highlightedAdapter = new HighlightedAdapter(this, highlighteds, this);
        recyclerView.setAdapter(highlightedAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The slides grid is the first detail fragment shown.
        showSlidesFragment();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from the download and PDF screens, with null
        // callbacks.
        WebService.getInstance().checkForUpdate(CompanyProfileHelper.selectedMainSlide(this), null, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from the PDF request refreshes the slide grid and opens page selection; one
        // from a highlighted slide's download plays it.
        if (requestCode == Constants.PDF_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                reloadGridView();
                showSelectPagesFragment();
            }
        } else if (requestCode == 2){
            if (resultCode == Activity.RESULT_OK && selectedHighlighted != null)
            {
                playCP(selectedHighlighted, 0);
            }
        }
    }

    // <editor-fold desc="Show Methods">

    public void showFragmentOnDetail(Fragment fragment, Boolean add){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add keeps the current fragment underneath the new one, while replace removes it; saveCP
        // relies on add so the sort view can later be removed to reveal the page selection again.
        if(add) {
            ft.add(mainLayout.getId(), fragment);
        } else {
            ft.replace(mainLayout.getId(), fragment);
        }
        ft.commit();
    }

    public void showWelcome(){
        showFragmentOnDetail(welcomeFragment, false);
        // Showing the welcome fragment resets wasWelcomeHidden to false.
        wasWelcomeHidden = false;
    }

    public void showSlidesFragment(){
        showFragmentOnDetail(slidesFragment, false);
    }

    public void showSelectPagesFragment(){
        // A new instance is created each time, so a previously edited selection is not reused.
        selectPagesFragment = new SelectPagesFragment();
        showFragmentOnDetail(selectPagesFragment, false);
    }

    public void showEditCP(CompanyProfile companyProfile) {
        selectPagesFragment = new SelectPagesFragment();
        Bundle args = new Bundle();
        // The profile is passed to SelectPagesFragment as JSON under "cp", with dates written in
        // the "EEE MMM d HH:mm:ss z yyyy" pattern; saveCP uses the same pattern.
        args.putString("cp", new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss z yyyy").create().toJson(companyProfile));
        selectPagesFragment.setArguments(args);
        showFragmentOnDetail(selectPagesFragment, false);
    }

    public void exportPDF(CompanyProfile companyProfile) {
        splitPDF(companyProfile);
    }

    /**
     * Opens PDFActivity on the named PDF at the given 0-based page.
     */
    public void playCP(String pdf, Integer page){
        Intent intent = new Intent(this, PDFActivity.class);
        intent.putExtra("pdfTitle", pdf);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    /**
     * Plays a saved profile by passing only its page list to PDFActivity.
     */
    public void playCP(RCompanyProfile rCompanyProfile){

        List<Integer> pageList = new ArrayList<Integer>();
        for (RPageObject pi: rCompanyProfile.getPages()
             ) {
            // Stored page values are 1-based, and PDFActivity receives 0-based indices; stored
            // pages 1, 3 and 4 become 0, 2 and 3.
            pageList.add(pi.getValue() - 1);
        }

        Intent intent = new Intent(this, PDFActivity.class);
        intent.putExtra("pageList", new DataWrapper(pageList));
        startActivity(intent);
    }

    public void reloadGridView(){
        slidesFragment.reloadGridView();
    }

    public void saveCP(List<Integer> pages, @Nullable CompanyProfile companyProfile){
        // An empty selection shows a "no pages selected" dialog instead of opening the sort view.
        if (pages.size() > 0) {

            sortCompanyFragment = new SortCompanyFragment();

            Bundle args = new Bundle();
            // The pages travel as a serializable DataWrapper; "cp" is added only when an existing
            // profile is being edited.
            args.putSerializable("pages", new DataWrapper(pages));
            if (companyProfile != null) {
                args.putString("cp", new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss z yyyy").create().toJson(companyProfile));
            }
            sortCompanyFragment.setArguments(args);

            showFragmentOnDetail(sortCompanyFragment, true);
        } else {
            DialogHelper.createAndShowDialog(getString(R.string.select_pages), getString(R.string.no_pages_selected), HomeActivity.this, null);
        }
    }

    /**
     * Relies on saveCP having already created and added sortCompanyFragment.
     */
    public void removeSortFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(sortCompanyFragment);
        ft.commit();
    }

    public void showMyCp(){
        showFragmentOnDetail(myCPFragment, false);
    }

    /**
     * Clears the badge that the "shouldUpdate" broadcast may have shown.
     */
    public void hideSyncBadge(){
        menuFragment.shouldShowBadge(false);
    }
    // </editor-fold>

    private void splitPDF(final CompanyProfile companyProfile){

        // The blocking dialog stays up until the worker thread's UI callback or its error path
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // PDF reading and saving run off the main thread; UI work is posted back with
        // runOnUiThread.
        new Thread(() -> {
            PDFDocument pdfDocument = null;
            PDFDocument saveDocument = null;
            try{
                // The source is the downloaded PDF of the profile's main slide at its default
                // path, opened with Constants.pdfKey.
                pdfDocument = new PDFDocument(
                        FileURLHelper.getInstance().defaultPathForFileName(companyProfile.getMainSlide().getTitle()),
                        Constants.pdfKey);

                saveDocument = new PDFDocument();

                for(int i = 0; i < companyProfile.getPageList().size() / 2; i ++){
                    // Stored page values are 1-based, so value 5 transplants page index 4 into the
                    // new document.
                    saveDocument.transplantPage(pdfDocument, companyProfile.getPageList().get(i).getValue() - 1);
                }

                // The result is written to the split-PDF path for the profile's title, and the
                // share step below reads the same path.
                saveDocument.saveAsFile(FileURLHelper.getInstance().pathForSplitPDF(companyProfile.getTitle()));

                runOnUiThread(() -> {

                    progressDialog.dismiss();

                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setType("application/pdf");

                    Intent chooserIntent = Intent.createChooser(intentShareFile, "Share File");
                    // The authority is the package name plus getLocalClassName(), which for this
                    // activity is "activities.HomeActivity", then ".provider"; it has to match a
                    // provider declared with that authority.
                    Uri uri = FileProvider.getUriForFile(this, "app.belrania.ro."+this.getLocalClassName() + ".provider", new File(FileURLHelper.getInstance().pathForSplitPDF(companyProfile.getTitle())));
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                    // Every app that can handle the chooser is granted read and write access to
                    // the URI, so whichever target the user picks can open the file.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    startActivity(chooserIntent);

                });

            } catch (Exception e) {
                // A failed export closes the progress dialog and shows why.
                runOnUiThread(progressDialog::dismiss);
                // Failures anywhere from opening to saving end here, including a missing source
                // PDF.
                DialogHelper.createAndShowDialogFromTask(e, getString(R.string.error), HomeActivity.this);
            } finally {
                // Both documents are released after the save, or after a failure.
                if (pdfDocument != null) pdfDocument.release();
                if (saveDocument != null) saveDocument.release();
            }
        }).start();
    }

    // <editor-fold desc="HighlightedAdapter Delegate">
    @Override
    public void highlightedTapped(MainSlide mainSlide) {

        // The same default path that DownloadMainSlideActivity copies to decides whether the slide
        // is already downloaded.
        File pdfFileInDefault = new File(FileURLHelper.getInstance().defaultPathForFileName(mainSlide.getTitle()));

        if(pdfFileInDefault.exists()){
            playCP(mainSlide.getTitle(), 0);
        } else {
            // Remembered so that a RESULT_OK under request code 2 can play this title from page 0.
            selectedHighlighted = mainSlide.getTitle();

            Intent intent = new Intent(this, DownloadMainSlideActivity.class);
            intent.putExtra("title", mainSlide.getTitle());
            startActivityForResult(intent, 2);
        }

    }
    // </editor-fold>

    @Override
    public void onBackPressed() {

    }

}

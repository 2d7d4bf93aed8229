/*
 * Shows the current user's company profiles in a grid, deletes a profile after confirmation in a
 * sliding toolbar, and builds and shares a PDF made from a profile's listed pages. onResume clears
 * the list and, unless WebService's shouldUpdate flag is set, fetches the profiles; both outcomes
 * fade out the progress overlay. confirmDeleteTapped asks the server to delete the chosen profile
 * and removes it locally only on success. splitPDF builds the PDF on a background thread and
 * returns to the UI thread to open the share chooser. onDestroy broadcasts a "playCP" request when
 * cpIdToPlay is set.
 */
package app.belrania.ro.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.belrania.ro.R;
import app.belrania.ro.adapters.MyCPAdapter;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WSCallback;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.PageObject;

import com.epapyrus.plugpdf.core.PDFDocument;

import java.util.ArrayList;
import java.util.List;

public class MyCompanyActivity extends AppCompatActivity {

    /**
     * Backing list shared with the adapter, so removals here show up after notifyDataSetChanged.
     */
    private ArrayList<CompanyProfile> companyProfiles;
    private GridView gridView;
    private MyCPAdapter myCPAdapter;
    /**
     * Profile awaiting confirmation in the delete toolbar; confirmDeleteTapped takes it and clears
     * it.
     */
    private CompanyProfile cpToDelete;
    /**
     * Height of the delete toolbar in dp, converted to pixels on each animation; at density 2.0 it
     * moves 190 px.
     */
    private final int toolbarHeight = 95;
    private Integer cpIdToPlay;
    private CompanyProfile companyProfileToSplit;
    private int REQUEST_CODE = 1;

    public MyCompanyActivity() {
        // Created here so onResume can clear it and callbacks can fill it before any adapter
        // exists.
        this.companyProfiles = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company);
        gridView = findViewById(R.id.gvCPs);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fades the progress overlay from opaque to transparent over 250 ms; without fillAfter the
        // view returns to full opacity afterwards, so the end listener hides it with GONE.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.rlProgress).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Cleared on every resume so that returning to this screen does not add the profiles a
        // second time.
        companyProfiles.clear();

        // When shouldUpdate is set no request is made and only the overlay is faded.
        if (!WebService.getInstance().shouldUpdate) {
            WebService.getInstance().getCompanyProfiles(ModelController.getInstance().getCurrentUser().getUserName(), this, new WSCallback.WSCompanyProfileListSuccessCallback() {
                @Override
                public void onResponse(List<CompanyProfile> companyProfileList) {

                    // The grid is filled from ModelController's current profiles rather than from
                    // the callback's list, and a new adapter is made on each successful fetch.
                    companyProfiles.addAll(ModelController.getInstance().getCurrentCompanyProfiles(MyCompanyActivity.this));

                    myCPAdapter = new MyCPAdapter(MyCompanyActivity.this, companyProfiles);
                    gridView.setAdapter(myCPAdapter);

                    findViewById(R.id.rlProgress).startAnimation(alphaAnimation);
                }
            }, new WSCallback.WSFailCallback() {
                @Override
                public void onFailure(app.belrania.ro.models.Error error) {
                    // The overlay is hidden before the error dialog so the dialog is not covered.
                    findViewById(R.id.rlProgress).startAnimation(alphaAnimation);
                    DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.error), MyCompanyActivity.this, null);
                }
            });
        } else {
            findViewById(R.id.rlProgress).startAnimation(alphaAnimation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager delivers the profile id under "cpId" only to receivers in this
        // app's process.
        if (cpIdToPlay != null) {
            Intent intent = new Intent("playCP");
            intent.putExtra("cpId", cpIdToPlay);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    public void menuTapped(View view) {
        finish();
    }

    public void cancelDeleteTapped(View view) {
        animateToolbarDown();
    }

    public void confirmDeleteTapped(View view) {
        // cpToDelete must be set before this tap. It is taken here, so a second tap while the
        // request runs does nothing, and both outcomes lower the toolbar.
        final CompanyProfile deleted = cpToDelete;
        if (deleted == null) return;
        cpToDelete = null;
        WebService.getInstance().deleteCP(deleted.getCpId(), new WSCallback.WSSuccessCallback() {
            @Override
            public void onResponse() {
                ModelController.getInstance().deleteRCP(deleted.getCpId());
                // Removal relies on the same object being in the list that cpToDelete referenced.
                companyProfiles.remove(deleted);
                myCPAdapter.notifyDataSetChanged();
                animateToolbarDown();
            }
        }, new WSCallback.WSFailCallback() {
            @Override
            public void onFailure(app.belrania.ro.models.Error error) {
                animateToolbarDown();
                DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.delete_failed), MyCompanyActivity.this, null);
            }
        });
    }

    private void animateToolbarUp() {
        // translationYBy moves relative to the current offset, so each up needs one matching down
        // or the toolbar drifts by 95 dp per unmatched call.
        findViewById(R.id.rlDeleteConfirmation).animate().translationYBy(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -toolbarHeight, this.getResources().getDisplayMetrics())).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private void animateToolbarDown() {
        findViewById(R.id.rlDeleteConfirmation).animate().translationYBy(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toolbarHeight, this.getResources().getDisplayMetrics())).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private void splitPDF(final CompanyProfile companyProfile) {

        // Not cancelable, so the dialog stays up until the worker thread dismisses it on success
        // or failure.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Thread task;
        task = new Thread(new Runnable() {
            @Override
            public void run() {
                PDFDocument sourceDoc = null;
                PDFDocument pdf = null;
                try {
                    // The source is the profile's main slide file, opened with the shared PDF key.
                    sourceDoc = new PDFDocument(FileURLHelper.getInstance().defaultPathForFileName(companyProfile.getMainSlide().getTitle()), Constants.pdfKey);
                    pdf = new PDFDocument();

                    // Pages are copied in getPageList order, so that order decides the page order
                    // of the output.
                    for (PageObject page: companyProfile.getPageList()) {
                        pdf.transplantPage(sourceDoc, page.getValue());
                    }

                    pdf.saveAsFile(FileURLHelper.getInstance().pathForSplitPDF(companyProfile.getTitle()));

                    // The chooser must start on the UI thread; the path is rebuilt from the same
                    // title so it names the saved file.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.dismiss();

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/pdf");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + FileURLHelper.getInstance().pathForSplitPDF(companyProfile.getTitle())));
                            MyCompanyActivity.this.startActivity(Intent.createChooser(intent, "Share pdf"));
                        }
                    });

                } catch (Exception e) {
                    // A failed split closes the progress dialog and shows why.
                    runOnUiThread(progressDialog::dismiss);
                    DialogHelper.createAndShowDialogFromTask(e, getString(R.string.error), MyCompanyActivity.this);
                } finally {
                    // Both documents are released whether saving succeeded or threw, and only if
                    // they were created.
                    if (sourceDoc != null) sourceDoc.release();
                    if (pdf != null) pdf.release();
                }
            }
        });

        task.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when the activity started with REQUEST_CODE (1) returns RESULT_OK; a
        // cancel keeps this screen open.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result means the request was interrupted, so nothing happens; the split
            // runs only if the first permission was granted.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    splitPDF(companyProfileToSplit);
                }
            }
        }
    }
}

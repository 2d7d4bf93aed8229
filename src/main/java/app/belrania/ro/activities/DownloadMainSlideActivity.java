/*
 * Dialog-styled screen that downloads the PDF for one main slide, found by the "title" extra, and
 * returns RESULT_OK once the file is in place. It registers itself as WebService's progress
 * delegate, so currentProgress drives an animated progress bar while the download runs. On success
 * the temporary file is copied to the default path, the update date and selected title are saved
 * in settings, and an update check runs. Either kind of failure shows a dialog whose button
 * finishes the screen without a result. The back key is ignored, so the screen ends only through
 * these paths.
 */
package app.belrania.ro.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.belrania.ro.R;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WSCallback;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.helpers.FileManagementHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.helpers.SettingsHelper;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.Settings;

import java.io.File;
import java.util.Date;

public class DownloadMainSlideActivity extends AppCompatActivity implements WebService.IProgress {

    private RelativeLayout progressLayout;
    /**
     * Right padding, in pixels, of the progress layout when nothing has been downloaded yet; it
     * shrinks toward 0 as the download reaches 100%.
     */
    private final int padding = 250;

    /**
     * Shared by both error dialogs. finish() without setResult leaves the result canceled, so
     * HomeActivity does not try to play the slide.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        // Tapping outside this dialog-styled window does not close it.
        setFinishOnTouchOutside(false);

        progressLayout = findViewById(R.id.rlProgress);

        ImageView imageView = findViewById(R.id.ivProgressBar);
        imageView.setBackgroundResource(R.drawable.images_slideshow);
        AnimationDrawable frameAnimation = (AnimationDrawable)imageView.getBackground();
        frameAnimation.start();

        // The title comes from HomeActivity.highlightedTapped; ModelController maps it back to the
        // MainSlide to download.
        final MainSlide mainSlideToDownload = ModelController.getInstance().mainSlideForTitle(getIntent().getStringExtra("title"));
        // The delegate is set before the download starts so that the first progress report already
        // reaches currentProgress.
        WebService.getInstance().setDelegate(this);
        WebService.getInstance().downloadPDFWithMainSlide(mainSlideToDownload, new WSCallback.WSSuccessCallback() {
            @Override
            public void onResponse() {
                // The download arrives as "<title>.tmp.pdf" in the temp path; for a title
                // "Catalog", "Catalog.tmp.pdf" is copied to the default path for "Catalog". That
                // default path is the one HomeActivity checks with exists().
                File pdfFileInTemp = new File(FileURLHelper.getInstance().tempPathForFileName(mainSlideToDownload.getTitle() + ".tmp.pdf"));
                File pdfFileInDefault = new File(FileURLHelper.getInstance().defaultPathForFileName(mainSlideToDownload.getTitle()));

                try {
                    FileManagementHelper.copyFile(pdfFileInTemp, pdfFileInDefault);
                    pdfFileInTemp.delete();

                    // The download date is keyed by the slide's id, and this slide becomes the
                    // selected one; the settings object is read, changed and written back as a
                    // whole.
                    Settings settings = SettingsHelper.settingsFromSharedPreferences(Constants.kSettings, DownloadMainSlideActivity.this);
                    settings.lastPdfUpdate.put(mainSlideToDownload.getMainSlideId(), new Date());
                    settings.selectedMainSlideTitle = mainSlideToDownload.getTitle();
                    SettingsHelper.saveToSharedPreferences(settings, Constants.kSettings, DownloadMainSlideActivity.this);

                    // Runs with null callbacks after the new selection has been saved.
                    WebService.getInstance().checkForUpdate(CompanyProfileHelper.selectedMainSlide(DownloadMainSlideActivity.this), null, null, DownloadMainSlideActivity.this);

                    Intent result = new Intent();
                    // RESULT_OK tells HomeActivity, under its request code, to play the slide it
                    // remembered.
                    setResult(Activity.RESULT_OK, result);
                    finish();
                } catch (Exception e) {
                    // Removes a partial copy so HomeActivity's exists() check does not treat it as
                    // downloaded, and reports the failure; the dialog's button closes this screen.
                    pdfFileInDefault.delete();
                    DialogHelper.createAndShowDialog(getString(R.string.init_error), "Error", DownloadMainSlideActivity.this, onClickListener);
                }

            }

        }, new WSCallback.WSFailCallback() {
            @Override
            public void onFailure(app.belrania.ro.models.Error error) {
                DialogHelper.createAndShowDialog(getString(R.string.init_error), "Error", DownloadMainSlideActivity.this, onClickListener);
            }

        }, this);

    }

    /**
     * The empty body swallows the back key while the download is in progress.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void currentProgress(long downloaded, long length){
        // A length of 0 or less gives no percentage, so the bar is left as it is.
        if (length > 0) {
            // Progress is taken in whole percent, then mapped onto the padding. For example, 50 of
            // 200 bytes gives (50*100)/200 = 25, 25*250/100 = 62, and a right padding of 250-62 =
            // 188; at 100% the padding reaches 0.
            ValueAnimator animator = ValueAnimator.ofInt(progressLayout.getPaddingRight(), padding - (int)((((downloaded * 100) / length) * padding) / 100));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressLayout.setPadding(0, 0, (Integer) animation.getAnimatedValue(), 0);
                }
            });
            // Each report animates from the current padding to the new one over 100 ms, so the bar
            // moves smoothly instead of jumping.
            animator.setDuration(100);
            animator.start();
        }
    }

}

/*
 * Shows an animated loading screen at startup and makes sure the first main slide's PDF is on disk
 * before opening HomeActivity. onCreate starts two animations, then reloads the main slides
 * through ModelController. If the first slide's file already exists at its default path, it only
 * refreshes the slide list from the web service and opens HomeActivity on success or failure.
 * Otherwise it registers itself as the WebService progress delegate, fetches the slides, downloads
 * the first slide's PDF to a temp file, copies it to the default path and records it in saved
 * Settings. Each failure on that download path shows an init_error dialog whose button closes the
 * activity.
 */
package app.belrania.ro.activities;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.List;

public class ProgressActivity extends AppCompatActivity implements WebService.IProgress {

    /**
     * Shared by every error dialog on this screen, so dismissing a startup error closes the
     * activity instead of leaving the user on the spinner.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        RelativeLayout rlProgress = findViewById(R.id.rlProgress);
        // Animates the right padding from its layout value down to 0 over one second; for example,
        // a padding of 200 shrinks to 0, and each frame applies the current value in the listener
        // below.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(rlProgress.getPaddingRight(), 0);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // setPadding also sets left, top and bottom to 0 on every frame, so any other
                // padding from the layout is lost once the animation starts.
                rlProgress.setPadding(0, 0, value, 0);
            }
        });

        valueAnimator.setDuration(1000);
        valueAnimator.start();

        ImageView spinner = findViewById(R.id.ivProgressBar);
        spinner.setBackgroundResource(R.drawable.images_slideshow);

        // The cast holds only while images_slideshow is an animation-list drawable; any other
        // drawable type makes it throw ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) spinner.getBackground();
        anim.start();

        String userName;

        // With no logged-in user, the slides are requested with an empty user name.
        if (ModelController.getInstance().getCurrentUser() == null) {
            userName = "";
        } else {
            userName = ModelController.getInstance().getCurrentUser().getUserName();
        }

        // If file was already downloaded
        {
            // The block scope keeps this variable apart from the final mainSlideToDownload
            // declared later in the download callback.
            MainSlide mainSlideToDownload = null;

            ModelController.getInstance().loadMainSlides();

            // Only the first slide to show is checked for a local file; the other slides play no
            // part in deciding whether to download.
            if (ModelController.getInstance().getMainSlidesToShow().size() > 0) {
                mainSlideToDownload = ModelController.getInstance().getMainSlidesToShow().get(0);
            }

            if (mainSlideToDownload != null) {

                // A file already at the default path for this title skips the download entirely,
                // and only the slide list is refreshed.
                if (new File(FileURLHelper.getInstance().defaultPathForFileName(mainSlideToDownload.getTitle())).exists()) {
                    WebService.getInstance().getMainSlidesWithUserName(userName, new WSCallback.WSMainSlidesSuccessCallback() {
                        @Override
                        public void onResponse(List<MainSlide> mainSlideList) {
                            // Save first slide to show in SharedPreferences if none is selected yet
                            ModelController.getInstance().loadMainSlides();

                            // A refresh that leaves no slides to show is treated as a startup
                            // failure: the error dialog appears and its button closes the
                            // activity.
                            if (ModelController.getInstance().getMainSlidesToShow().size() == 0) {
                                DialogHelper.createAndShowDialog(getString(R.string.init_error), "Error", ProgressActivity.this, onClickListener);
                                return;
                            }

                            Settings settings;

                            // Settings are written only when no slide is selected yet, so an
                            // earlier user choice survives; the first slide is stamped with the
                            // current time in lastPdfUpdate under its id.
                            if (CompanyProfileHelper.selectedMainSlide(ProgressActivity.this) == null) {

                                MainSlide mainSlideToLoad = ModelController.getInstance().getMainSlidesToShow().get(0);

                                settings = SettingsHelper.settingsFromSharedPreferences(Constants.kSettings, ProgressActivity.this);

                                settings.lastPdfUpdate.put(mainSlideToLoad.getMainSlideId(), new Date());
                                settings.selectedMainSlideTitle = mainSlideToLoad.getTitle();

                                SettingsHelper.saveToSharedPreferences(settings, Constants.kSettings, ProgressActivity.this);
                            }

                            Intent intent = new Intent(ProgressActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }, new WSCallback.WSFailCallback() {
                        @Override
                        public void onFailure(app.belrania.ro.models.Error error) {
                            // Failure still opens HomeActivity, because a local PDF for the first
                            // slide already exists.
                            Intent intent = new Intent(ProgressActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // Returning here prevents falling through to the download path, which would
                    // start a second request for the same slides.
                    return;
                }
            }
        }

        // Registered only on the download path, so currentProgress can receive progress from
        // WebService while the PDF is fetched.
        WebService.getInstance().setDelegate(this);

        WebService.getInstance().getMainSlidesWithUserName(userName, new WSCallback.WSMainSlidesSuccessCallback() {
            @Override
            public void onResponse(List<MainSlide> mainSlideList) {
                // Download and save the first slide to show in SharedPreferences
                ModelController.getInstance().loadMainSlides();
                if (ModelController.getInstance().getMainSlidesToShow().size() > 0) {
                    // Declared final so the download callbacks below can capture it.
                    final MainSlide mainSlideToDownload = ModelController.getInstance().getMainSlidesToShow().get(0);

                    WebService.getInstance().downloadPDFWithMainSlide(mainSlideToDownload, new WSCallback.WSSuccessCallback() {
                        @Override
                        public void onResponse() {
                            // The temp name appends ".tmp.pdf" to the title; for a title
                            // "Catalog", the download is read from the temp path for
                            // "Catalog.tmp.pdf" and copied to the default path for "Catalog".
                            File tempFile = new File(FileURLHelper.getInstance().tempPathForFileName(mainSlideToDownload.getTitle()+".tmp.pdf"));
                            File defaultFile = new File(FileURLHelper.getInstance().defaultPathForFileName(mainSlideToDownload.getTitle()));

                            // A failed copy or settings save shows init_error instead of opening
                            // HomeActivity.
                            try {
                                FileManagementHelper.copyFile(tempFile, defaultFile);
                                // The temp file is deleted only after copyFile returns; if the
                                // copy throws, the temp file stays and the catch shows the error.
                                tempFile.delete();
                                // Unlike the cached path, this always makes the downloaded slide
                                // the selected one, replacing any title saved before.
                                Settings settings = SettingsHelper.settingsFromSharedPreferences(Constants.kSettings, ProgressActivity.this);

                                settings.lastPdfUpdate.put(mainSlideToDownload.getMainSlideId(), new Date());
                                settings.selectedMainSlideTitle = mainSlideToDownload.getTitle();

                                SettingsHelper.saveToSharedPreferences(settings, Constants.kSettings, ProgressActivity.this);
                            } catch (Exception e) {
                                DialogHelper.createAndShowDialog(getString(R.string.init_error), "Error", ProgressActivity.this, onClickListener);
                                return;
                            }

                            Intent intent = new Intent(ProgressActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, new WSCallback.WSFailCallback() {
                        @Override
                        public void onFailure(app.belrania.ro.models.Error error) {
                            // Display some error dialog
                            DialogHelper.createAndShowDialog(ProgressActivity.this.getString(R.string.init_error), "Error", ProgressActivity.this, onClickListener);
                        }
                    }, ProgressActivity.this);
                } else {
                    // A successful fetch that yields no slides to show is handled the same as a
                    // failed request.
                    DialogHelper.createAndShowDialog(ProgressActivity.this.getString(R.string.init_error), "Error", ProgressActivity.this, onClickListener);
                }
            }

        }, new WSCallback.WSFailCallback() {
            @Override
            public void onFailure(app.belrania.ro.models.Error error) {
                // Display some error dialog
                DialogHelper.createAndShowDialog(ProgressActivity.this.getString(R.string.init_error), "Error", ProgressActivity.this, onClickListener);
            }
        });
    }

    @Override
    public void currentProgress(long downloaded, long length) {
        // The view is looked up on every call. With downloaded 3 and length 12 the text reads "3
        // MB / 12 MB"; the numbers are printed as received, with no unit conversion here.
        TextView tvProgress = findViewById(R.id.tvProgress);
        tvProgress.setText(Long.toString(downloaded) + " MB / " + Long.toString(length) + " MB");
    }

    /**
     * The empty body blocks the back button, so the user cannot leave while startup work is still
     * running.
     */
    @Override
    public void onBackPressed() {

    }
}

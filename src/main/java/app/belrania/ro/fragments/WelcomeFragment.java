/*
 * Shows a welcome screen whose progress bar grows while the PDF for the selected main slide
 * downloads, then installs that PDF. onCreateView starts the download through the shared
 * WebService and a 3-second animation that widens the bar to 85dp. The download's success callback
 * runs move(). move() copies the downloaded temp file from the cache into the files directory,
 * first keeping a backup of the old PDF so it can be put back if the install fails. On success it
 * stores the update time for the slide's id in Settings, hides the sync badge on HomeActivity and
 * animates the bar on to 101dp.
 */
package app.belrania.ro.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.belrania.ro.R;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileManagementHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.helpers.SettingsHelper;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.Settings;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class WelcomeFragment extends Fragment {
    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    private View view;
    /**
     * Progress bar whose layout width is animated; it is a field so move() can animate it again
     * after the download.
     */
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_welcome, container, false);
        progressView = view.findViewById(R.id.vProgress);
        // Clears the shared WebService delegate, so the result of this download comes back only
        // through the two callbacks passed below.
        WebService.getInstance().setDelegate(null);
        // The slide is read from the stored settings. The first callback installs the file via
        // move(); the error callback does nothing, so the bar simply stops at 85dp.
        WebService.getInstance().downloadPDFWithMainSlide(CompanyProfileHelper.selectedMainSlide(getActivity()), () -> {
            move();
        }, error -> {

        }, getActivity());
        // The view is only just inflated here, so getWidth() is normally 0 and the bar grows from
        // 0 to 85dp. applyDimension converts dp to pixels, e.g. 85dp at density 2.0 becomes 170
        // px.
        ValueAnimator va = ValueAnimator.ofInt(progressView.getWidth(), (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                85,
                getResources().getDisplayMetrics()
        ));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the width straight into the layout params; requestLayout is
                // what makes the new width show.
                int val = (Integer) valueAnimator.getAnimatedValue();
                progressView.getLayoutParams().width = val;
                progressView.requestLayout();
            }
        });
        va.setDuration(3000);
        va.start();
        return view;
    }

    private void move() {
        // The slide is looked up again rather than passed in; with no selected slide there is
        // nothing to install.
        MainSlide slide = CompanyProfileHelper.selectedMainSlide(getActivity());
        if(slide == null) return;
        // For a title "Intro" the three paths are cache/Intro.tmp.pdf (download), files/Intro
        // (installed copy) and cache/Intro-back (backup).
        File fromFile = new File(FileURLHelper.getInstance().tempPathForFileName(slide.getTitle() + ".tmp.pdf"));
        File file = new File(FileURLHelper.getInstance().defaultPathForFileName(slide.getTitle()));
        File backFile = new File(FileURLHelper.getInstance().backupPathForFileName(slide.getTitle()));
        // Becomes true only when the backup copy succeeded, which is what allows the restore in
        // the catch below.
        Boolean hasBackupFile = false;
        // Keep a backup of the current PDF so it can be restored if the new one can't be installed
        if (file.exists()) {
            // An older backup is removed before being replaced, so the backup always holds the
            // copy just taken.
            if (backFile.exists()) {
                backFile.delete();
            }
            // The installed file is deleted only after the backup copy succeeds, so a failed
            // backup leaves it in place and nothing to restore from.
            try {
                FileManagementHelper.copyFile(file, backFile);
                file.delete();
                hasBackupFile = true;
            } catch (IOException eFile) {}
        }
        // Any exception in this block, including from the settings update or the HomeActivity
        // cast, sends control to the restore branch.
        try {
            FileManagementHelper.copyFile(fromFile, file);
            fromFile.delete();
            Settings settings = SettingsHelper.settingsFromSharedPreferences(Constants.kSettings,getActivity());
            // Keyed by slide id, so a later install replaces that slide's earlier date.
            settings.lastPdfUpdate.put(slide.getMainSlideId(), new Date());
            SettingsHelper.saveToSharedPreferences(settings, Constants.kSettings,getActivity());
            ((HomeActivity)getActivity()).hideSyncBadge();
            // Starts from the bar's current width, about 85dp if the first animation has finished,
            // and extends it to 101dp to mark completion.
            ValueAnimator va = ValueAnimator.ofInt(progressView.getWidth(), (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    101,
                    getResources().getDisplayMetrics()
            ));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    progressView.getLayoutParams().width = val;
                    progressView.requestLayout();
                }
            });
            va.setDuration(3000);
            va.start();
        } catch (Exception e) {
            // The partly written installed file is deleted before the backup is copied back, and
            // the backup is removed only once that copy succeeds.
            if (hasBackupFile) {
                file.delete();
                try {
                    FileManagementHelper.copyFile(backFile, file);
                    backFile.delete();
                } catch (Exception eFile) {}
            }
        }
    }
}

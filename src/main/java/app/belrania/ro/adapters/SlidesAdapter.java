/*
 * Backs a list of main slides taken from ModelController and shows each slide's logo with a status
 * dot. The dot is red when no file exists for the slide yet, yellow when its file exists, and
 * green when it is also the company profile's selected slide. getView works out that state for
 * each cell and attaches a click listener. The listener either makes a downloaded slide the
 * selected one, saving its title to the settings and opening page selection in HomeActivity, or
 * opens the download screen. getView and every listener share the lastSelectedView field, which
 * holds at most one green dot.
 */
package app.belrania.ro.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.belrania.ro.R;
import app.belrania.ro.activities.DownloadMainSlideActivity;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileURLHelper;
import app.belrania.ro.helpers.SettingsHelper;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.Settings;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Objects;

public class SlidesAdapter extends BaseAdapter {

    /**
     * Used to inflate cells, load images, read and save settings and start activities; the click
     * path casts it to HomeActivity, so that path needs the adapter to be hosted by one.
     */
    private Activity context;
    /**
     * Status view of the cell last painted green, or null while no cell shows the active slide. A
     * click repaints it yellow before marking the newly chosen cell.
     */
    private View lastSelectedView;

    public SlidesAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the list afresh on each call, so the count follows whatever ModelController holds
        // when the list view asks.
        return ModelController.getInstance().getMainSlidesToShow().size();
    }

    @Override
    public Object getItem(int position) {
        return ModelController.getInstance().getMainSlidesToShow().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A cell is inflated and its two views are looked up only when the list view hands over no
        // recycled cell; otherwise the holder stored in the tag is reused.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.slides_cell, parent, false);

            viewHolder.statusView = convertView.findViewById(R.id.vStatus);
            viewHolder.slideImage = convertView.findViewById(R.id.ivSlideLogo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MainSlide mainSlide = (MainSlide) getItem(position);
        // The logo is requested on every bind, not only on inflation, because a recycled cell
        // still shows the image of the slide it held before.
        WebService.getInstance().getPhoto(Glide.with(context), mainSlide.getLogo().getPhotoURL(), viewHolder.slideImage, null, null);

        // state index: +1 when downloaded, +1 when it is the selected slide
        int stateIndex = 0;

        // A slide counts as downloaded when a file named by its title exists at the default path,
        // the same test the click handler makes.
        if(new File(FileURLHelper.getInstance().defaultPathForFileName(mainSlide.getTitle())).exists()) {
            stateIndex++;
        }
        // Objects.equals compares the ids without failing on a null id; two null ids count as
        // equal, so such a slide is treated as selected.
        if(Objects.equals(CompanyProfileHelper.selectedMainSlide(context).getMainSlideId(), mainSlide.getMainSlideId())) {
            stateIndex++;
        }

        // The index is used as an ordinal, so the enum must stay in the order default, downloaded,
        // active. For example, downloaded and selected gives 2, green; selected but not downloaded
        // gives 1, yellow, the same as downloaded alone.
        MainSlideState mainSlideState = MainSlideState.values()[stateIndex];

        // mutate gives this cell's background its own state, so setting its color does not recolor
        // other cells built from the same drawable resource; the click handler later reads this
        // same instance back through getBackground.
        GradientDrawable gradientDrawable = (GradientDrawable)viewHolder.statusView.getBackground().mutate();
        // A recycled cell no longer shows the active slide unless it is painted green again below.
        if (lastSelectedView == viewHolder.statusView) lastSelectedView = null;
        switch (mainSlideState) {
            case MainSlideStateDefault:
                gradientDrawable.setColor(Color.RED);
                break;
            case MainSlideStateDownloaded:
                gradientDrawable.setColor(Color.YELLOW);
                break;
            case MainSlideStateActive:
                gradientDrawable.setColor(Color.GREEN);
                lastSelectedView = viewHolder.statusView;
                break;
        }

        final ViewHolder finalViewHolder = viewHolder;
        // A new listener replaces the old one on each bind, so it captures the slide and holder of
        // this position rather than those the cell showed before.
        viewHolder.slideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mainSlide.getMainSlideId().equals(CompanyProfileHelper.selectedMainSlide(context).getMainSlideId())) {

                }

                // The file test is repeated at click time, so a file that appeared after the cell
                // was bound is counted as downloaded.
                if(new File(FileURLHelper.getInstance().defaultPathForFileName(mainSlide.getTitle())).exists()) {

                    // The settings are loaded, changed and saved as a whole, so the selected title
                    // replaces the old one while the other settings stay as stored.
                    Settings settings = SettingsHelper.settingsFromSharedPreferences(Constants.kSettings, context);
                    settings.selectedMainSlideTitle = mainSlide.getTitle();
                    SettingsHelper.saveToSharedPreferences(settings, Constants.kSettings, context);

                    WebService.getInstance().checkForUpdate(mainSlide, null, null, context);

                    // Repaints the previously active cell, if one is shown, as only downloaded.
                    if (lastSelectedView != null) {
                        GradientDrawable lastSelectedBackground = (GradientDrawable)lastSelectedView.getBackground();
                        lastSelectedBackground.setColor(Color.YELLOW);
                    }

                    GradientDrawable selectedBackground = (GradientDrawable) finalViewHolder.statusView.getBackground();
                    selectedBackground.setColor(Color.GREEN);

                    // Recording this dot lets the next click repaint it yellow.
                    lastSelectedView = finalViewHolder.statusView;

                    ((HomeActivity)context).showSelectPagesFragment();
                } else {
                    // Not downloaded yet, so the download screen opens with the slide title. Its
                    // result returns to the hosting activity under PDF_REQUEST_CODE.
                    Intent intent = new Intent(context, DownloadMainSlideActivity.class);
                    intent.putExtra("title", mainSlide.getTitle());
                    context.startActivityForResult(intent, Constants.PDF_REQUEST_CODE);
                }

            }
        });

        return convertView;
    }

    /**
     * Holds the two views looked up once per inflated cell; it is kept in the cell's tag so
     * recycled cells skip the lookups.
     */
    private static class ViewHolder {
        View statusView;
        ImageView slideImage;
    }

    private enum MainSlideState {
        MainSlideStateDefault,
        MainSlideStateDownloaded,
        MainSlideStateActive
    }
}

/*
 * Shows a grid of page thumbnails taken from a ReaderView. getView uses a cached bitmap if there
 * is one; otherwise it starts an AsyncTask that renders the page into a 200x200 bitmap off the
 * main thread, stores it, and shows it only if the cell still belongs to that position.
 * selectedPages holds 1-based page numbers. In edit mode a tap toggles a page's selection;
 * otherwise the tap passes the 0-based position to the delegate's openPage.
 */
package app.belrania.ro.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.belrania.ro.R;

import com.epapyrus.plugpdf.core.viewer.ReaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PagesAdapter extends BaseAdapter {
    private Activity context;
    private ReaderView readerView;
    /**
     * Thumbnail cache keyed by 0-based position, filled by background renders while the main
     * thread reads it. Entries are never removed.
     */
    private Map<Integer, Bitmap> bitmapList = new ConcurrentHashMap<>();
    /**
     * Stores 1-based numbers, so position 0 is kept as 1. getSelectedPages returns this live list,
     * and setSelectedPages swaps in the caller's list.
     */
    private List<Integer> selectedPages = new ArrayList<>();

    public IPagesAdapter delegate;

    /**
     * Read on every bind and on every tap, so it decides whether taps select pages or open them.
     */
    public Boolean isEditMode = false;



    public PagesAdapter(Activity context, ReaderView readerView) {
        this.context = context;
        this.readerView = readerView;
    }
    public void clearSelections(){
        selectedPages.clear();
    }
    public List<Integer> getSelectedPages() {
        return selectedPages;
    }

    public void setSelectedPages(List<Integer> selectedPages) {
        this.selectedPages = selectedPages;
    }

    // BaseAdapter
    @Override
    public int getCount() {
        // The page count comes straight from the ReaderView, so the grid has one cell per page.
        return readerView.getPageCount();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed as objects; getView works from the position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View cellView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (cellView == null) {
            viewHolder = new ViewHolder();


            cellView = LayoutInflater.from(context).inflate(R.layout.page_cell, parent, false);

            viewHolder.imageView = cellView.findViewById(R.id.ivSlideLogo);
            viewHolder.selectedImageView = cellView.findViewById(R.id.ivSelected);

            cellView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cellView.getTag();
        }
        // Tags the holder with its current position so the async render can tell whether the cell
        // was recycled.
        viewHolder.position = position;
        if (bitmapList.get(position) != null) {
            viewHolder.imageView.setImageBitmap(bitmapList.get(position));
        } else {
            // Clears a recycled cell's old thumbnail while the new one renders.
            viewHolder.imageView.setImageBitmap(null);

            new AsyncTask<Void, Void, Void>() {
                Bitmap bitmap;

                @Override
                protected Void doInBackground(Void... unused) {
                    bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);


                    // Renders the page at this 0-based position into the bitmap on the background
                    // thread.
                    readerView.drawPage(bitmap, position, 200, 200, 0, 0, 200, 200);

                    Bitmap.createScaledBitmap(bitmap, 200, 200, false);

                    // Cached before onPostExecute runs, so later binds for this position reuse the
                    // bitmap without rendering again.
                    bitmapList.put(position, bitmap);

                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);

                    // The cell may have been rebound to another page while rendering. This check
                    // keeps it from showing the wrong thumbnail.
                    if (viewHolder.position == position) {
                        viewHolder.imageView.setImageBitmap(bitmapList.get(position));
                    }
                }
            }.execute();
        }

        // Converts the 0-based position to the 1-based number used in selectedPages.
        if(selectedPages.contains(position+1)){
            viewHolder.selectedImageView.setImageDrawable(context.getDrawable(R.drawable.selected_page));
            viewHolder.selectedImageView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectedImageView.setImageDrawable(context.getDrawable(R.drawable.unselected_page));
            // In edit mode, unselected pages show an empty marker. Outside it, the marker is
            // hidden.
            viewHolder.selectedImageView.setVisibility(isEditMode?View.VISIBLE:View.GONE);
        }

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEditMode){
                    if (delegate!=null){delegate.openPage(position);}
                }else {

                    // A tap updates only this cell's marker directly, without refreshing the grid.
                    if (selectedPages.contains(position+1)){
                        viewHolder.selectedImageView.setImageDrawable(context.getDrawable(R.drawable.unselected_page));
                        // Integer.valueOf makes this call remove(Object), removing the page
                        // number. A plain int would call remove(int) and remove by index instead.
                        selectedPages.remove(Integer.valueOf(position+1));
                    }else {
                        viewHolder.selectedImageView.setImageDrawable(context.getDrawable(R.drawable.selected_page));
                        selectedPages.add(Integer.valueOf(position + 1));
                    }
                }
            }
        });

        return cellView;
    }

    /**
     * Not static, so it can be used from the anonymous task and listener. position ties the view
     * to the page it shows.
     */
    private class ViewHolder {
        ImageView imageView;
        ImageView selectedImageView;

        Integer position;
    }

    public interface IPagesAdapter{
        void openPage(Integer page);
    }
}

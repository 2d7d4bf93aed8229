package app.belrania.ro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.belrania.ro.R;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileManagementHelper;

import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drag-and-drop list of pages. Each item is a pair of page number and label, and the page number
 * is also the stable id. Thumbnails are rendered from the selected slide's PDF.
 */
public class SortPagesAdapter extends DragItemAdapter<Pair<Long, String>, SortPagesAdapter.ViewHolder> {

    /**
     * Thumbnail cache keyed by page number as int. Background tasks fill it while the main thread
     * reads it, and it lives as long as the adapter.
     */
    private Map<Integer, Bitmap> bitmapList = new ConcurrentHashMap<>();

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    private ReaderView readerView;
    private Context context;

    public SortPagesAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, Activity context) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;

        this.context = context;
        // Ids come from the pair's first value, which lets the drag list follow items while they
        // move.
        setHasStableIds(true);
        setItemList(list);

        // One reader holds the selected slide's whole file in memory and serves every thumbnail
        // render.
        readerView = new ReaderView(context);
        byte[] fileBytes = FileManagementHelper.readAssetFile(CompanyProfileHelper.selectedMainSlide(context).getTitle(), false, context);
        readerView.openData(fileBytes, fileBytes.length, Constants.pdfKey);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The page number is the id, so each page should appear only once in the list.
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.mText.setText(text);
        holder.itemView.setTag(text);
        holder.position = position;
        // Odd positions get the separator colour and even ones white.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, position % 2 != 0 ? R.color.separator_color : android.R.color.white));

        if(bitmapList.get((int)(long)getItemList().get(position).first) != null) {
            holder.imageView.setImageBitmap(bitmapList.get((int)(long)getItemList().get(position).first));
        } else {
            // Clears the recycled image so the previous page's thumbnail is not shown while this
            // one renders.
            holder.imageView.setImageBitmap(null);
            // The page is taken now, since rows may be deleted or moved while it renders.
            final int page = (int) (long) mItemList.get(position).first;

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Thumbnails are 40×40 ARGB_8888, 4 bytes per pixel, so each cached bitmap
                    // takes 6,400 bytes.
                    Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

                    readerView.drawPage(bitmap, page, 40, 40, 0, 0, 40, 40);
                    bitmapList.put(page, bitmap);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // only apply if the holder was not rebound to another page meanwhile
                    if(holder.mItemId == page) {
                        holder.imageView.setImageBitmap(bitmapList.get(page));
                    }
                }
            }.execute();
        }

        holder.deletePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's place is looked up by its page, since a drag moves rows without binding
                // them again.
                removeItem(getPositionForItemId(holder.mItemId));
                notifyDataSetChanged();
            }
        });
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public ImageButton deletePageButton;
        public ImageView imageView;
        /**
         * Position last bound to this holder. The render task checks the page it was bound to
         * (mItemId) before applying its bitmap.
         */
        Integer position;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = itemView.findViewById(R.id.text);
            imageView = itemView.findViewById(R.id.ivThumbnail);
            deletePageButton = itemView.findViewById(R.id.btnDelete);
        }
    }
}

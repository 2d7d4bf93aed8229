/*
 * Shows each MainSlide's title, with its last three characters dropped, as a row in a
 * RecyclerView. Tapping a row hands that slide to the IHighlightedAdapter delegate. The adapter
 * keeps the list passed to it, so later changes to that list show up after the adapter is
 * notified.
 */
package app.belrania.ro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.belrania.ro.R;
import app.belrania.ro.models.MainSlide;

import java.util.ArrayList;
import java.util.List;

public class HighlightedAdapter extends RecyclerView.Adapter<HighlightedAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<MainSlide> mainSlideList;
    private IHighlightedAdapter delegate;

    public HighlightedAdapter(Context context, ArrayList<MainSlide> slides, IHighlightedAdapter delegate) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mainSlideList = slides;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_highlighted, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Cuts off the final three characters, so a title "abcdef" shows as "abc". A title shorter
        // than three characters makes substring throw StringIndexOutOfBoundsException.
        String title = mainSlideList.get(position).getTitle().substring(0, mainSlideList.get(position).getTitle().length() - 3);
        holder.title.setText(title);
        // The listener captures the position at bind time. If items move without a rebind, a tap
        // can forward a different slide.
        holder.itemView.setOnClickListener(view -> delegate.highlightedTapped(mainSlideList.get(position)));



    }

    @Override
    public int getItemCount() {
        return mainSlideList.size();
    }

    /**
     * Implemented by the host to react to a tapped slide.
     */
    public interface IHighlightedAdapter {
        void highlightedTapped(MainSlide mainSlide);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvHighlightedTitle);
        }
    }

}

/*
 * Lists CompanyProfile titles with single selection. Tapping a row's border stores the item in
 * selectedCP and its index in selectedPosition, tells the optional delegate, and refreshes the
 * whole list. On each refresh, every row compares its position with selectedPosition: the match
 * gets the selected border and orange text, and all others get the plain border and black text.
 */
package app.belrania.ro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.belrania.ro.R;
import app.belrania.ro.models.CompanyProfile;

import java.util.ArrayList;

public class MyCPAdapter extends ArrayAdapter<CompanyProfile> {
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until the first tap.
     */
    private int selectedPosition = -1;

    /**
     * May stay null. The tap handler checks before calling it.
     */
    public  IMYCPAdapter delegate;

    /**
     * Last tapped profile, readable by callers. It stays null until a tap.
     */
    public CompanyProfile selectedCP;

    public MyCPAdapter(Context context, ArrayList<CompanyProfile> companyProfiles) {
        super(context, R.layout.my_cp_row, companyProfiles);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CompanyProfile companyProfile = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_cp_row, parent, false);
            viewHolder.titleTextView = convertView.findViewById(R.id.tvTitle);
            viewHolder.borderView = convertView.findViewById(R.id.vBorder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleTextView.setText(companyProfile.getTitle());

        // The listener is rebuilt on every bind, so in a recycled view the captured position
        // always matches the row now shown.
        viewHolder.borderView.setOnClickListener(view -> {
            selectedCP = getItem(position);
            if(delegate!=null){
                delegate.CPSelected(selectedCP);
            }
            selectedPosition = position;
            // Redraws all rows so the previously selected one loses its highlight.
            notifyDataSetChanged();
        });

        // The style is set in both branches, so a recycled view never keeps another row's selected
        // look.
        if(position == selectedPosition){
            viewHolder.borderView.setBackground(getContext().getDrawable(R.drawable.my_cp_border_selected));
            viewHolder.titleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.login_orange));
        }else {
            viewHolder.borderView.setBackground(getContext().getDrawable(R.drawable.mycp_border));
            viewHolder.titleTextView.setTextColor(ContextCompat.getColor(getContext(),android.R.color.black));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        View borderView;
    }

    public interface IMYCPAdapter{
        void CPSelected(CompanyProfile companyProfile);
    }
}

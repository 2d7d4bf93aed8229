/*
 * Backs a ListView menu in which each RStaticProfile row can expand to list its company profiles.
 * Opening a row adds one cp_row per profile under the title child and sets the row height to 44dp
 * times (profiles + 1). Closing shrinks the row to 44dp, then strips the added children once the
 * animation ends. openedRows remembers the state per position: getView reapplies it instantly with
 * zero-duration animations because rows are recycled, while button taps animate over 300 ms. Taps
 * on a title or a company row call playCP on the HomeActivity that must be this adapter's context.
 */
package app.belrania.ro.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.belrania.ro.R;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.models.realm.RCompanyProfile;
import app.belrania.ro.models.realm.RStaticProfile;
import app.belrania.ro.utils.SizeChangeAnimation;

import java.util.ArrayList;

public class LeftMenuAdapter extends ArrayAdapter<RStaticProfile> {
    private LayoutInflater inflater;
    /**
     * Number of pixels in one dp, used to turn the fixed 44dp row height into pixels. At density
     * 2.0, 44dp becomes 88px.
     */
    private float densityPixel;

    /**
     * Holds one open flag per position. It is filled only in the constructor, so it covers only
     * the positions present in the list at construction.
     */
    private ArrayList<Boolean> openedRows;

    public LeftMenuAdapter(Context context, ArrayList<RStaticProfile> staticProfiles) {
        super(context, R.layout.left_menu_row, staticProfiles);
        openedRows = new ArrayList<>();
        //True --> Opened
        //False --> Closed

        densityPixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                getContext().getResources().getDisplayMetrics()
        );

        inflater = LayoutInflater.from(getContext());

        // Every row starts closed.
        for (int i = 0; i < staticProfiles.size(); i++) {
            openedRows.add(false);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final RStaticProfile staticProfile = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.left_menu_row, parent, false);
            viewHolder.titleTextView = convertView.findViewById(R.id.tvTitle);
            viewHolder.openButton = convertView.findViewById(R.id.btnOpen);
            viewHolder.leftView = convertView.findViewById(R.id.leftView);
            viewHolder.linearLayout = convertView.findViewById(R.id.llMainLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder finalViewHolder = viewHolder;

        // The height animations start from the row's current layout height.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) finalViewHolder.linearLayout.getLayoutParams();

        // A recycled view may come from an opened row, so the closed look is reapplied on every
        // bind. Duration 0 makes the change immediate.
        if (!openedRows.get(position)) {
            SizeChangeAnimation sizeChangeAnimation = new SizeChangeAnimation(finalViewHolder.linearLayout);
            sizeChangeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // removeViews(1, count - 1) keeps child 0, the title row, and drops the
                    // company rows. With only the title present, the count is 0 and nothing is
                    // removed.
                    finalViewHolder.linearLayout.removeViews(1, finalViewHolder.linearLayout.getChildCount() - 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            sizeChangeAnimation.setDuration(0);
            sizeChangeAnimation.setHeights(layoutParams.height, (int) (44 * densityPixel));
            finalViewHolder.linearLayout.startAnimation(sizeChangeAnimation);
            finalViewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_row_inactive));
            finalViewHolder.leftView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_row_closed));
        } else {

            // Opening appends one cp_row per company profile under the title row, in place of the
            // rows that this view already holds.
            finalViewHolder.linearLayout.removeViews(1, finalViewHolder.linearLayout.getChildCount() - 1);
            // Each profile adds one 44dp row below the title.
            int nrCP = staticProfile.getCompanyProfiles().size();
            for (int i = 0; i < nrCP; i++) {
                final RCompanyProfile companyProfile = staticProfile.getCompanyProfiles().get(i);
                View view = inflater.inflate(R.layout.cp_row, parent, false);
                TextView textView = view.findViewById(R.id.tvTitle);
                textView.setText(companyProfile.getTitle());

                view.findViewById(R.id.tvTitle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivity) getContext()).playCP(companyProfile);
                    }
                });

                finalViewHolder.linearLayout.addView(view);
            }
            SizeChangeAnimation sizeChangeAnimation = new SizeChangeAnimation(finalViewHolder.linearLayout);
            sizeChangeAnimation.setDuration(0);
            // Target height covers the title plus one row per profile. With 3 profiles at density
            // 2.0, that is 44 * 2 * 4 = 352px.
            sizeChangeAnimation.setHeights(layoutParams.height, (int) (44 * densityPixel * (nrCP + 1)));
            finalViewHolder.linearLayout.startAnimation(sizeChangeAnimation);
            finalViewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_row_opened));
            finalViewHolder.leftView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.login_orange));
        }

        // The title is set after the state is applied, so a recycled view always shows this item's
        // title.
        finalViewHolder.titleTextView.setText(staticProfile.getTitle());

        finalViewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A title tap plays the first company profile. A row with no profiles does
                // nothing.
                if (staticProfile.getCompanyProfiles().size() > 0) {
                    ((HomeActivity) getContext()).playCP(staticProfile.getCompanyProfiles().get(0));
                }
            }
        });

        finalViewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so the same listener toggles between close and
                // open.
                if (openedRows.get(position)) { // close
                    SizeChangeAnimation sizeChangeAnimation = new SizeChangeAnimation(finalViewHolder.linearLayout);
                    sizeChangeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Children are removed only after the 300 ms shrink, so they stay
                            // visible while the row collapses.
                            finalViewHolder.linearLayout.removeViews(1, finalViewHolder.linearLayout.getChildCount() - 1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    sizeChangeAnimation.setDuration(300);
                    sizeChangeAnimation.setHeights(layoutParams.height, (int) (44 * densityPixel));
                    finalViewHolder.linearLayout.startAnimation(sizeChangeAnimation);
                    finalViewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_row_inactive));
                    finalViewHolder.leftView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_row_closed));
                    // Records the state so the next getView for this position rebinds it as
                    // closed.
                    openedRows.set(position, false);
                } else { // open
                    // The open path adds rows without clearing first. A closed row holds only its
                    // title child, because both close paths strip the extras when their animation
                    // ends.
                    int nrCP = staticProfile.getCompanyProfiles().size();
                    for (int i = 0; i < nrCP; i++) {
                        final RCompanyProfile companyProfile = staticProfile.getCompanyProfiles().get(i);
                        View view = inflater.inflate(R.layout.cp_row, parent, false);
                        TextView textView = view.findViewById(R.id.tvTitle);
                        textView.setText(companyProfile.getTitle());

                        view.findViewById(R.id.tvTitle).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((HomeActivity) getContext()).playCP(companyProfile);
                            }
                        });

                        finalViewHolder.linearLayout.addView(view);
                    }
                    SizeChangeAnimation sizeChangeAnimation = new SizeChangeAnimation(finalViewHolder.linearLayout);
                    sizeChangeAnimation.setDuration(300);
                    sizeChangeAnimation.setHeights(layoutParams.height, (int) (44 * densityPixel * (nrCP + 1)));
                    finalViewHolder.linearLayout.startAnimation(sizeChangeAnimation);
                    finalViewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_row_opened));
                    finalViewHolder.leftView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.login_orange));

                    // Marks the row open so rebinding recreates the company rows instantly.
                    openedRows.set(position, true);
                }
            }
        });

        return convertView;
    }

    /**
     * Cached in the row view's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView titleTextView;
        ImageButton openButton;
        LinearLayout linearLayout;
        View leftView;
    }
}

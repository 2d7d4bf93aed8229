/*
 * Builds the side menu. It shows the current user's name, or "Guest" with the my-profile and sync
 * buttons hidden. It asks the web service for static profiles, and on success or failure alike
 * fills the list with the stored ones through buildLeftMenu. The home, my-profile and sync buttons
 * each reset all three icons so only the tapped one looks selected, then call the host, which must
 * be a HomeActivity. Logout asks for confirmation and waits for the server before closing the
 * activity, while a guest closes it at once.
 */
package app.belrania.ro.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import app.belrania.ro.R;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.adapters.LeftMenuAdapter;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WSCallback;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.models.User;
import app.belrania.ro.models.realm.RStaticProfile;

import java.util.ArrayList;

public class MenuFragment extends Fragment {
    /**
     * Root of the inflated layout, set in onCreateView. shouldShowBadge and buildLeftMenu look up
     * views in it, so they must not run before the view is created.
     */
    private View view;
    private ProgressDialog dialog;

    public MenuFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching, and the framework adds it to the container.
        view = inflater.inflate(
                R.layout.fragment_menu, container, false);
        // No current user means a guest session.
        if (ModelController.getInstance().getCurrentUser() != null) {
            ((TextView) view.findViewById(R.id.tvName)).setText(ModelController.getInstance().getCurrentUser().getFullName());
        }
        else{
            ((TextView) view.findViewById(R.id.tvName)).setText("Guest");
            // INVISIBLE keeps the hidden buttons' space, so the remaining ones do not shift.
            view.findViewById(R.id.btnMyCP).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.btnSync).setVisibility(View.INVISIBLE);
        }
        // The static profiles are fetched for the logged-in user, or the guest's empty name; the
        // stored ones are shown either way.
        User user = ModelController.getInstance().getCurrentUser();
        WebService.getInstance().getStaticProfilesWithUserName(user == null ? "" : user.getUserName(), profiles -> buildLeftMenu(), error -> buildLeftMenu());

        view.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View view) {
                // The current user is checked at tap time, not when the menu was built.
                if(ModelController.getInstance().getCurrentUser() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Logout");
                    builder.setMessage("Do you really want to log out?");
                    builder.setCancelable(true);
                    builder.setNegativeButton("No", null);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The logout request carries a new User that holds only the current
                            // user name.
                            User model = new User();
                            model.setUserName(ModelController.getInstance().getCurrentUser().getUserName());
                            // Only the server's answer decides what happens next, and the menu
                            // stays as it is while the request runs.
                            WebService.getInstance().logout(model, new WSCallback.WSSuccessCallback() {
                                @Override
                                public void onResponse() {
                                    // The activity closes only after the server confirms the
                                    // logout. On failure it stays open and shows the error. An
                                    // answer that comes once the fragment has left it is dropped.
                                    if (isAdded()) getActivity().finish();
                                }
                            }, new WSCallback.WSFailCallback() {
                                @Override
                                public void onFailure(app.belrania.ro.models.Error error) {
                                    if (isAdded()) DialogHelper.createAndShowDialog(error.getErrorMessage(), "Error", getActivity(), null);
                                }
                            });
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // A guest has no server session, so the activity closes without asking.
                    getActivity().finish();
                }

            }
        });
        // Sync shows the welcome screen, then marks its own icon selected and resets the home and
        // my-profile icons.
        view.findViewById(R.id.btnSync).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWelcome();
                ((ImageButton) view.findViewById(R.id.btnSync)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.sync_selected));
                ((ImageButton) view.findViewById(R.id.btnHome)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.home));
                ((ImageButton) view.findViewById(R.id.btnMyCP)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.mycp));
            }
        });
        // My-profile opens the host's company profile screen and marks its own icon selected.
        view.findViewById(R.id.btnMyCP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageButton) view.findViewById(R.id.btnSync)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.sync));
                ((ImageButton) view.findViewById(R.id.btnHome)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.home));
                ((ImageButton) view.findViewById(R.id.btnMyCP)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.mycp_selected));
                ((HomeActivity)getContext()).showMyCp();
            }
        });
        // Home shows the slides fragment. Each of the three handlers sets every icon, so after any
        // tap exactly one shows its selected state.
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageButton) view.findViewById(R.id.btnSync)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.sync));
                ((ImageButton) view.findViewById(R.id.btnHome)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.home_selected));
                ((ImageButton) view.findViewById(R.id.btnMyCP)).setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.mycp));
                ((HomeActivity)getContext()).showSlidesFragment();
            }
        });
        return view;
    }

    /**
     * Toggles the badge between VISIBLE and GONE, and GONE frees its space. shouldShow is unboxed,
     * so it must not be null.
     */
    public void shouldShowBadge(Boolean shouldShow) {
        view.findViewById(R.id.tvBadge).setVisibility(shouldShow ? View.VISIBLE:View.GONE);
    }

    /**
     * Shows the stored static profiles of the main slide currently selected in the host activity;
     * does nothing once the fragment has left it.
     */
    public void buildLeftMenu() {
        if (!isAdded()) return;
        // The profiles are copied into a fresh ArrayList for the adapter, and each call replaces
        // the old adapter with a new one, so repeated calls show only the latest stored profiles.
        ArrayList<RStaticProfile> staticProfiles = new ArrayList<>();
        staticProfiles.addAll(ModelController.getInstance().getRStaticProfiles(CompanyProfileHelper.selectedMainSlide(getActivity())));
        ((ListView) view.findViewById(R.id.lvStaticProfiles)).setAdapter(new LeftMenuAdapter(getActivity(), staticProfiles));
    }

    /**
     * Delegates to the host, which must be a HomeActivity or the cast throws.
     */
    private void showWelcome(){
        ((HomeActivity)getActivity()).showWelcome();
    }
}

/*
 * Shows the user's company profiles in a grid and acts on the one the adapter has selected. Play
 * sends a local "playCP" broadcast with its id, edit and export go to the HomeActivity host, and
 * delete raises a confirmation toolbar. On creation, unless WebService.shouldUpdate is set, the
 * profiles are requested from the server and the grid is filled from the model's current profiles;
 * either way a progress overlay then fades out. Delete first checks that the server is reachable
 * and keeps the selection in cpToDelete, and the confirm button then sends the request.
 */
package app.belrania.ro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.belrania.ro.R;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.adapters.MyCPAdapter;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WSCallback;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.models.CompanyProfile;

import java.util.ArrayList;
import java.util.List;

public class MyCPFragment extends Fragment implements MyCPAdapter.IMYCPAdapter{
    /**
     * Backs the grid. It is cleared in each onCreateView, filled after the fetch, and shrunk when
     * a delete succeeds.
     */
    private ArrayList<CompanyProfile> companyProfiles = new ArrayList<CompanyProfile>();
    private GridView gridView;
    /**
     * Created only in the fetch success callback. Its selectedCP is the selection that every
     * action button reads.
     */
    MyCPAdapter myCPAdapter;
    private CompanyProfile companyProfileToSplit;
    private Integer cpIdToPlay;
    /**
     * The profile awaiting confirmation. It is set when delete is tapped and the server answers
     * reach, then taken and cleared by confirmDeleteTapped.
     */
    CompanyProfile cpToDelete;
    /**
     * Toolbar travel in dp. applyDimension scales it by screen density, so at a density of 2.0
     * each move is 190 px. Moves are relative, so each raise must be matched by one lowering to
     * bring the toolbar back.
     */
    private final int toolbarHeight = 95;

    private int REQUEST_CODE = 1;
    private View view;

    public MyCPFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.activity_my_company, container, false);
        gridView =  view.findViewById(R.id.gvCPs);

        view.findViewById(R.id.btnSaveTitle).setOnClickListener(this::confirmDeleteTapped);
        view.findViewById(R.id.btnCancelTitle).setOnClickListener(this::cancelDeleteTapped);
        // LocalBroadcastManager delivers the intent only to receivers inside this process that are
        // registered for the playCP action.
        view.findViewById(R.id.btnPlayCP).setOnClickListener(v -> {
            if (myCPAdapter.selectedCP != null) {
                Intent intent = new Intent("playCP");
                intent.putExtra("cpId", myCPAdapter.selectedCP.getCpId());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        view.findViewById(R.id.btnDelete).setOnClickListener(v -> {
            // Reachability is checked before the toolbar is raised. When offline, a warning is
            // shown and nothing else changes.
            WebService.getInstance().reach(new WSCallback.WSSuccessCallback() {
                @Override
                public void onResponse() {
                    // The selection is read when the reach answer arrives, not when the button was
                    // tapped.
                    if (myCPAdapter.selectedCP != null) {
                        cpToDelete = myCPAdapter.selectedCP;
                        animateToolbarUp();
                    }
                }
            }, new WSCallback.WSFailCallback() {
                @Override
                public void onFailure(app.belrania.ro.models.Error error) {
                    DialogHelper.createAndShowDialog(getString(R.string.cannot_delete_offline), getString(R.string.warning), getActivity(), null);
                }
            });
        });
        view.findViewById(R.id.btnEditCP).setOnClickListener(v -> {
            if (myCPAdapter.selectedCP != null) {
                ((HomeActivity) getActivity()).showEditCP(myCPAdapter.selectedCP);
            }
        });
        view.findViewById(R.id.btnExport).setOnClickListener(v -> {
            if (myCPAdapter.selectedCP != null) {
                ((HomeActivity) getActivity()).exportPDF(myCPAdapter.selectedCP);
            }
        });
        // Fades the progress overlay from opaque to clear in 250 ms. Without fillAfter the view
        // returns to full opacity when the animation ends, so the end listener hides it with GONE.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.findViewById(R.id.rlProgress).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // onCreateView can run again on the same instance, for example when the fragment comes
        // back from the back stack, and clearing keeps the profiles from being added twice.
        companyProfiles.clear();

        if(!WebService.getInstance().shouldUpdate) {
            // The user name comes from the current user, so this path needs someone logged in.
            WebService.getInstance().getCompanyProfiles(ModelController.getInstance().getCurrentUser().getUserName(), getActivity(), new WSCallback.WSCompanyProfileListSuccessCallback() {
                @Override
                public void onResponse(List<CompanyProfile> companyProfileList) {
                    // The list handed to the callback is not used, and the grid shows what
                    // ModelController returns for this activity.
                    companyProfiles.addAll(ModelController.getInstance().getCurrentCompanyProfiles(getActivity()));
                    myCPAdapter = new MyCPAdapter(getActivity(), companyProfiles);
                    if(companyProfiles.isEmpty()){
                        ((TextView)view.findViewById(R.id.tvmycpTitle)).setText("You have no company profiles for this main slide");
                    }
                    else{
                        ((TextView)view.findViewById(R.id.tvmycpTitle)).setText("Select a company profile");
                    }
                    // Setting the delegate routes the adapter's selections to CPSelected.
                    myCPAdapter.delegate = MyCPFragment.this;
                    gridView.setAdapter(myCPAdapter);

                    view.findViewById(R.id.rlProgress).startAnimation(alphaAnimation);
                }
            }, new WSCallback.WSFailCallback() {
                @Override
                public void onFailure(app.belrania.ro.models.Error error) {
                    // On failure the overlay still fades, and the grid is left without an adapter.
                    view.findViewById(R.id.rlProgress).startAnimation(alphaAnimation);
                    DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.error),
                            getActivity(), null);
                }
            });
        }
        else {
            // With shouldUpdate set, nothing is fetched and only the overlay is removed.
            view.findViewById(R.id.rlProgress).startAnimation(alphaAnimation);
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lowers the toolbar but leaves cpToDelete as it is, and the next delete tap overwrites it.
     */
    public void cancelDeleteTapped(View view) {
        animateToolbarDown();
    }

    public void confirmDeleteTapped(View view) {
        // cpToDelete is set by the delete button before this toolbar can be reached, and taken
        // here, so a second tap while the request runs does nothing.
        final CompanyProfile deleted = cpToDelete;
        if (deleted == null) return;
        cpToDelete = null;
        WebService.getInstance().deleteCP(deleted.getCpId(), new WSCallback.WSSuccessCallback() {
            @Override
            public void onResponse() {
                // The profile is removed locally only after the server confirms. On failure the
                // local data stays as it was.
                ModelController.getInstance().deleteRCP(deleted.getCpId());
                companyProfiles.remove(deleted);
                myCPAdapter.notifyDataSetChanged();
                if(companyProfiles.isEmpty()){
                    ((TextView)MyCPFragment.this.view.findViewById(R.id.tvmycpTitle)).setText("You have no company profiles for this main slide");
                }
                else{
                    ((TextView)MyCPFragment.this.view.findViewById(R.id.tvmycpTitle)).setText("Select a company profile");
                }
                // The action row is hidden and the selection cleared because the profile they
                // applied to is gone.
                MyCPFragment.this.view.findViewById(R.id.llButtons).setVisibility(View.INVISIBLE);
                myCPAdapter.selectedCP = null;
                animateToolbarDown();
            }
        }, new WSCallback.WSFailCallback() {
            @Override
            public void onFailure(app.belrania.ro.models.Error error) {
                // cpToDelete was already cleared, so after a failed delete the user has to tap
                // delete again to retry.
                animateToolbarDown();
                DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.delete_failed), getActivity(), null);
            }
        });
    }
    /**
     * Slides the confirmation toolbar up by toolbarHeight dp from where it is now, over the
     * platform's medium animation time, and animateToolbarDown moves it back by the same amount.
     */
    final void animateToolbarUp() {
        view.findViewById(R.id.rlDeleteConfirmation).animate()
                .translationYBy(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -toolbarHeight, getResources().getDisplayMetrics()))
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private void animateToolbarDown() {
        view.findViewById(R.id.rlDeleteConfirmation).animate()
            .translationYBy(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toolbarHeight, getResources().getDisplayMetrics()))
            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Called by the adapter when a profile is picked. It shows the profile's title and the action
     * row, which a successful delete hides again.
     */
    @Override
    public void CPSelected(CompanyProfile companyProfile) {
        ((TextView)view.findViewById(R.id.tvmycpTitle)).setText(companyProfile.getTitle());
        view.findViewById(R.id.llButtons).setVisibility(View.VISIBLE);
    }
}

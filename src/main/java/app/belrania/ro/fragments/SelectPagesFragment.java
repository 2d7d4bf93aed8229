/*
 * Lists the pages of the selected main slide's PDF in a grid and lets the user either play the
 * document or pick pages for a company profile. An offscreen ReaderView opened on the asset bytes
 * feeds the PagesAdapter and renders a first-page preview. A JSON cp argument switches straight
 * into editing that profile with its pages preselected; otherwise the create button toggles edit
 * mode. The play paths and the save path hand control to HomeActivity.
 */
package app.belrania.ro.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.belrania.ro.R;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.adapters.PagesAdapter;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileManagementHelper;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.PageObject;

import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class SelectPagesFragment extends Fragment implements PagesAdapter.IPagesAdapter {

    private ReaderView readerView;
    private CompanyProfile companyProfile;

    /**
     * isEdit tracks the toggled create mode, while isEditCP is fixed once a profile is passed in;
     * either one makes the main button save.
     */
    private Boolean isEdit = false;
    private Boolean isEditCP = false;
    private GridView gridView;
    private PagesAdapter pagesAdapter;


    public SelectPagesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_select_company, container, false);

        gridView = rootView.findViewById(R.id.gvPages);

        // This reader is never attached to the layout; it only supplies page rendering to the
        // adapter and the preview.
        readerView = new ReaderView(getActivity());

        byte[] bytes = FileManagementHelper.readAssetFile(CompanyProfileHelper.selectedMainSlide(getActivity()).getTitle(), false, getActivity());

        readerView.openData(bytes, bytes.length, Constants.pdfKey);
        pagesAdapter = new PagesAdapter(getActivity(), readerView);
        pagesAdapter.delegate = this;

        // With no signed-in user the create button is hidden but keeps its place in the layout.
        if (ModelController.getInstance().getCurrentUser() == null) {
            rootView.findViewById(R.id.btnCreateCP).setVisibility(View.INVISIBLE);
        }

        if (getArguments() != null && getArguments().getString("cp") != null) {
            companyProfile = new GsonBuilder().create().fromJson(getArguments().getString("cp"), CompanyProfile.class);
            pagesAdapter.isEditMode = true;
            isEditCP = true;
            ((Button) rootView.findViewById(R.id.btnPlayCP)).setText("SAVE PDF");
            ((Button) rootView.findViewById(R.id.btnCreateCP)).setText("CANCEL");
        }

        // render the first page as a preview
        Bitmap renderBitmap = Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888);
        // Draws page 0 into a 300 by 250 bitmap that becomes the preview image.
        readerView.drawPage(renderBitmap, 0, 300, 250, 0,	0, 300, 250);

        Bitmap.createScaledBitmap(renderBitmap, 300, 250, false);
        ((ImageView) rootView.findViewById(R.id.ivFirstpage)).setImageBitmap(renderBitmap);

        String title = CompanyProfileHelper.selectedMainSlide(getActivity()).getTitle();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(title.replaceFirst(".{1,2}-", ""));

        if (companyProfile != null) {
            List<Integer> pages = new ArrayList<>();
            for (PageObject pageObject : companyProfile.getPageList()) {
                // Page values are deduplicated in first-seen order, so a profile listing 3, 5, 3
                // preselects 3 and 5.
                if (!pages.contains(pageObject.getValue())) {
                    pages.add(pageObject.getValue());
                }
            }
            pagesAdapter.setSelectedPages(pages);
        }

        rootView.findViewById(R.id.btnPlayCP).setOnClickListener(view -> {
            if (isEdit || isEditCP) {
                ((HomeActivity) getActivity()).saveCP(pagesAdapter.getSelectedPages(), companyProfile);
            } else {
                ((HomeActivity) getActivity()).playCP(CompanyProfileHelper.selectedMainSlide(getActivity()).getTitle(), 0);
            }
        });

        rootView.findViewById(R.id.btnCreateCP).setOnClickListener(view -> {
            // When editing an existing profile this button cancels back to the profile list
            // instead of toggling.
            if (isEditCP) {
                ((HomeActivity) getActivity()).showMyCp();
            } else {
                isEdit = !isEdit;
                pagesAdapter.isEditMode = isEdit;
                pagesAdapter.notifyDataSetChanged();

                if (isEdit) {
                    ((Button) rootView.findViewById(R.id.btnPlayCP)).setText("SAVE PDF");
                    ((Button) view).setText("CANCEL");
                } else {
                    // Leaving edit mode drops every selection and restores the original button
                    // labels.
                    pagesAdapter.clearSelections();
                    ((Button) rootView.findViewById(R.id.btnPlayCP)).setText("PLAY PDF");
                    ((Button) view).setText("CREATE CP");
                }
            }
        });

        gridView.setAdapter(pagesAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView opens the document again when the view comes back.
        readerView.clear();
    }

    /**
     * Adapter callback that plays the same document starting at the tapped page.
     */
    @Override
    public void openPage(Integer page) {
        ((HomeActivity) getActivity()).playCP(CompanyProfileHelper.selectedMainSlide(getActivity()).getTitle(), page);
    }
}

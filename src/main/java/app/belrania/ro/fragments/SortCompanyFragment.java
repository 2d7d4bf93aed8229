/*
 * Lets the user reorder a chosen set of pages by dragging and then save them as a company profile
 * under a title. The pages argument seeds the drag list, and an optional JSON cp argument marks an
 * existing profile to update. saveTapped opens a title overlay that lives in the hosting
 * activity's layout, and saveTitleTapped turns the current row order into a numbered page list and
 * sends it to WebService, either creating a new profile or updating the given one. On success
 * control returns to HomeActivity, which removes this fragment.
 */
package app.belrania.ro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.belrania.ro.R;
import app.belrania.ro.activities.HomeActivity;
import app.belrania.ro.adapters.SortPagesAdapter;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WSCallback;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.DataWrapper;
import app.belrania.ro.models.PageObject;

import com.google.gson.GsonBuilder;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class SortCompanyFragment extends Fragment {

	private DragListView mDragListView;
	/**
	 * Rows as (id, label) pairs; the id is the page value minus one, and the order of this list is
	 * the order that gets saved.
	 */
	private ArrayList<Pair<Long, String>> mItemArray;
	private List<Integer> pageList;
	private CompanyProfile companyProfile;

	public SortCompanyFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sort_company, container, false);

		mDragListView = view.findViewById(R.id.drag_list_view);
		mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

		mItemArray = new ArrayList<>();

		if (getArguments() != null && getArguments().getSerializable("pages") != null)
			pageList = (ArrayList) ((DataWrapper) getArguments().getSerializable("pages")).getObjects();

		if (getArguments() != null && getArguments().getString("cp") != null) {
			companyProfile = new GsonBuilder().create().fromJson(getArguments().getString("cp"), CompanyProfile.class);
		}

		// Each page p becomes id p - 1 with a matching label, so page 5 gives id 4 and the label
		// Page 4; saveTitleTapped adds the one back.
		for (int page : pageList) {
			mItemArray.add(new Pair<>((long) page - 1, "Page " + (page - 1)));
		}

		view.findViewById(R.id.btnBack).setOnClickListener(this::backTapped);
		view.findViewById(R.id.btnSave).setOnClickListener(this::saveTapped);
		view.findViewById(R.id.btnCancelTitle).setOnClickListener(this::cancelTitleTapped);
		view.findViewById(R.id.btnSaveTitle).setOnClickListener(this::saveTitleTapped);

		setupListRecyclerView();

		return view;
	}

	public void backTapped (View view) {
		((HomeActivity) getActivity()).removeSortFragment();
	}

	public void saveTapped (View view) {

		// An empty list shows a dialog instead of the title overlay.
		if (mItemArray.size() > 0) {
			getActivity().findViewById(R.id.rlTitleInput).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.etTitleInput).requestFocus();
			// When updating, the field starts with the existing title.
			if (companyProfile != null) {
				((EditText) getActivity().findViewById(R.id.etTitleInput)).setText(companyProfile.getTitle());
			}
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(getActivity().findViewById(R.id.etTitleInput), InputMethodManager.SHOW_IMPLICIT);
		} else {
			DialogHelper.createAndShowDialog(getString(R.string.select_pages), getString(R.string.no_pages_selected), getActivity(), null);
		}
	}

	public void cancelTitleTapped (View view) {
		getActivity().findViewById(R.id.rlTitleInput).setVisibility(View.GONE);
		((EditText) getActivity().findViewById(R.id.etTitleInput)).setText(null);

		// The keyboard is hidden only when some view holds focus, and the field's focus is cleared
		// afterwards.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		getActivity().findViewById(R.id.etTitleInput).clearFocus();
	}

	public void saveTitleTapped (View view) {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		String title = ((EditText) getActivity().findViewById(R.id.etTitleInput)).getText().toString();

		// Only a zero-length title is rejected; one made of spaces passes.
		if (title.length() == 0) {
			DialogHelper.createAndShowDialog(getString(R.string.provide_title), getString(R.string.empty_title), getActivity(), null);
		} else {
			// A fresh profile is built on each save, carrying the signed-in user's name and the
			// selected main slide.
			CompanyProfile cp = new CompanyProfile();
			cp.setTitle(title);
			cp.setUserName(ModelController.getInstance().getCurrentUser().getUserName());
			cp.setMainSlide(CompanyProfileHelper.selectedMainSlide(getActivity()));
			List<PageObject> pages = new ArrayList<>();
			// Keys are row positions from 0 and values are page numbers, so rows with ids 4 and 1
			// save as 0 to 5 and 1 to 2.
			for (int index = 0; index < mItemArray.size(); index++) {
				PageObject pageObject = new PageObject();
				pageObject.setKey(index);
				pageObject.setValue((int) (mItemArray.get(index).first + 1));
				pages.add(pageObject);
			}
			cp.setPageList(pages);

			// No profile argument means create; otherwise the new object takes the old cpId and is
			// sent as an update, whose success also shows the profile list.
			if (companyProfile == null) {
				WebService.getInstance().createCompanyProfile(cp, getActivity(), new WSCallback.WSSuccessCallback() {
					@Override
					public void onResponse() {
						((HomeActivity) getActivity()).removeSortFragment();
					}
				}, new WSCallback.WSFailCallback() {
					@Override
					public void onFailure(app.belrania.ro.models.Error error) {
						// A failure keeps the fragment open and shows the server's error message.
						DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.failed_to_save), getActivity(), null);
					}
				});
			} else {
				cp.setCpId(companyProfile.getCpId());
				WebService.getInstance().updateCP(cp, new WSCallback.WSSuccessCallback() {
					@Override
					public void onResponse() {
						((HomeActivity) getActivity()).removeSortFragment();
						((HomeActivity) getActivity()).showMyCp();
					}
				}, new WSCallback.WSFailCallback() {
					@Override
					public void onFailure(app.belrania.ro.models.Error error) {
						DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.failed_to_save), getActivity(), null);
					}
				});
			}
		}
	}


	/**
	 * mItemArray is handed to the adapter as its rows, and saveTitleTapped later reads the saved
	 * order from mItemArray.
	 */
	private void setupListRecyclerView() {
		mDragListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		SortPagesAdapter listAdapter = new SortPagesAdapter(mItemArray, R.layout.sort_row, R.id.ivEdit, false, getActivity());
		mDragListView.setAdapter(listAdapter, true);
		// Dragging is limited to vertical moves within the list.
		mDragListView.setCanDragHorizontally(false);
		mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.sort_row));
	}

	/**
	 * Floating view shown while a row is dragged, built from the same sort_row layout as the rows.
	 */
	private class MyDragItem extends DragItem {

		public MyDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
			((TextView) dragView.findViewById(R.id.text)).setText(text);
			dragView.findViewById(R.id.vIndicator).setBackgroundColor(ContextCompat.getColor(SortCompanyFragment.this.getContext(), R.color.login_orange));
			((ImageView) dragView.findViewById(R.id.ivThumbnail)).setImageDrawable(((ImageView) clickedView.findViewById(R.id.ivThumbnail)).getDrawable());
		}
	}
}

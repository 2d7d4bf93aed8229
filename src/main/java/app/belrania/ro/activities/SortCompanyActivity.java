/*
 * Lets the user drag the chosen pages into order and save them as a titled company profile.
 * onCreate reads the page numbers from the "pages" DataWrapper extra and an optional "cp" profile
 * JSON, then builds mItemArray, using each page number minus one as the item id. saveTapped
 * reveals a title field, prefilled when an existing profile is being edited. saveTitleTapped
 * rebuilds the page list from mItemArray's current order and either creates the profile or updates
 * it by id through WebService. On success it returns RESULT_OK, which also makes
 * SelectCompanyActivity finish.
 */
package app.belrania.ro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.belrania.ro.R;
import app.belrania.ro.adapters.SortPagesAdapter;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WSCallback;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.DataWrapper;
import app.belrania.ro.models.PageObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class SortCompanyActivity extends AppCompatActivity {

    private DragListView mDragListView;
    /**
     * Each pair holds a zero-based page index and a label. The same list is handed to the drag
     * adapter, and saveTitleTapped reads its current order as the saved page order.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private List<Integer> pageList;

    private CompanyProfile companyProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_company);

        mDragListView = findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        mItemArray = new ArrayList<>();

        if (getIntent().hasExtra("pages")) {
            DataWrapper dw = (DataWrapper)getIntent().getSerializableExtra("pages");

            // Unchecked cast of the page numbers selected in SelectCompanyActivity.
            pageList = (List<Integer>)dw.getObjects();
        }

        if (getIntent().hasExtra("cp")) {
            String jsonString = getIntent().getStringExtra("cp");

            Gson gson = new GsonBuilder().create();

            companyProfile = gson.fromJson(jsonString, CompanyProfile.class);
        }

        // pageList is set only from the "pages" extra, so this screen needs that extra to be
        // present.
        for (Integer index : pageList) {

            // Page 5 becomes id 4; saveTitleTapped adds 1 back to restore the page number.
            // Distinct pages give the distinct ids the drag list uses.
            long id = index-1;

            mItemArray.add(new Pair<>(id, "Page " + (index-1)));
        }

        setupListRecyclerView();
    }

    public void menuTapped(View sender) {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void backTapped(View sender) {
        finish();
    }

    public void saveTapped(View sender) {

        // Save UI tapped.

        if (mItemArray.size() > 0) {
            // Saving first reveals the title overlay; nothing is sent until saveTitleTapped runs.
            findViewById(R.id.rlTitleInput).setVisibility(View.VISIBLE);
            findViewById(R.id.etTitleInput).requestFocus();

            if (companyProfile != null) {
                EditText etTitle = findViewById(R.id.etTitleInput);
                etTitle.setText(companyProfile.getTitle());
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(findViewById(R.id.etTitleInput), InputMethodManager.SHOW_IMPLICIT);
        } else {
            DialogHelper.createAndShowDialog(getString(R.string.select_pages), getString(R.string.no_pages_selected), this, null);
        }
    }

    public void cancelTitleTapped(View sender) {
        findViewById(R.id.rlTitleInput).setVisibility(View.GONE);

        EditText etTitle = findViewById(R.id.etTitleInput);
        etTitle.setText(null);

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using the tapped button's window token, and only while some
            // view holds focus.
            imm.hideSoftInputFromWindow(sender.getWindowToken(), 0);
        }

        findViewById(R.id.etTitleInput).clearFocus();
    }

    public void saveTitleTapped(View sender) {

        String title = ((EditText)findViewById(R.id.etTitleInput)).getText().toString();

        // Only an empty string is rejected; a title made only of spaces has a nonzero length and
        // is accepted.
        if (title.length() == 0) {
            DialogHelper.createAndShowDialog(getString(R.string.provide_title), getString(R.string.empty_title), this, null);

            return;
        }
        // Save company profile to server.
        CompanyProfile updatedCompanyProfile = new CompanyProfile();
        updatedCompanyProfile.setTitle(title);
        // Assumes a logged-in user, since getUserName is called on the current user directly.
        updatedCompanyProfile.setUserName(ModelController.getInstance().getCurrentUser().getUserName());
        updatedCompanyProfile.setMainSlide(CompanyProfileHelper.selectedMainSlide(this));

        List<PageObject> orderedPageList = new ArrayList<>();

        for (int i =0; i < mItemArray.size(); i++) {

            PageObject page = new PageObject();
            // The key is the position in the sorted list and the value is the 1-based page; for
            // example, items with ids 4 then 0 become {0:5} and {1:1}.
            page.setKey(i);
            page.setValue(mItemArray.get(i).first.intValue()+1);

            orderedPageList.add(page);
        }

        updatedCompanyProfile.setPageList(orderedPageList);

        if (companyProfile == null) {
            // A new profile that saves successfully opens MyCompanyActivity and returns RESULT_OK.
            // On failure the server's error message is shown and the screen stays open so the user
            // can retry.
            WebService.getInstance().createCompanyProfile(updatedCompanyProfile, this, new WSCallback.WSSuccessCallback() {
                @Override
                public void onResponse() {

                    Intent intent = new Intent(SortCompanyActivity.this, MyCompanyActivity.class);
                    startActivity(intent);

                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);

                    finish();
                }
            }, new WSCallback.WSFailCallback() {
                @Override
                public void onFailure(app.belrania.ro.models.Error error) {
                    DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.failed_to_save), SortCompanyActivity.this, null);
                }
            });
        } else {
            // Copying the existing cpId makes this an update of that profile. On success it
            // returns RESULT_OK without opening MyCompanyActivity.
            updatedCompanyProfile.setCpId(companyProfile.getCpId());

            WebService.getInstance().updateCP(updatedCompanyProfile, new WSCallback.WSSuccessCallback() {
                @Override
                public void onResponse() {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);

                    finish();
                }
            }, new WSCallback.WSFailCallback() {
                @Override
                public void onFailure(app.belrania.ro.models.Error error) {
                    DialogHelper.createAndShowDialog(error.getErrorMessage(), getString(R.string.failed_to_save), SortCompanyActivity.this, null);
                }
            });
        }
    }

    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives mItemArray itself, with R.id.ivEdit as the handle id, so dragging
        // reorders the same list that the save step reads.
        SortPagesAdapter listAdapter = new SortPagesAdapter(mItemArray, R.layout.sort_row, R.id.ivEdit, false, this);
        mDragListView.setAdapter(listAdapter, true);
        // Rows can only be dragged vertically, which keeps the list to a single column of
        // reordering.
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(this, R.layout.sort_row));
    }

    /**
     * Builds the floating view shown while a row is dragged. It copies the row's text and
     * thumbnail from the touched row and colours its indicator with login_orange.
     */
    private class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            dragView.findViewById(R.id.vIndicator).setBackgroundColor(ContextCompat.getColor(SortCompanyActivity.this, R.color.login_orange));
            ((ImageView)dragView.findViewById(R.id.ivThumbnail)).setImageDrawable(((ImageView)clickedView.findViewById(R.id.ivThumbnail)).getDrawable());
        }
    }
}

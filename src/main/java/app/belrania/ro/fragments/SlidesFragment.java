package app.belrania.ro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.belrania.ro.adapters.SlidesAdapter;
import app.belrania.ro.controllers.ModelController;

/**
 * Grid of the main slides to show (SlidesAdapter); a tap selects a slide or downloads it.
 */
public class SlidesFragment extends Fragment {
    private SlidesAdapter slidesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ModelController.getInstance().loadMainSlides();
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        slidesAdapter = new SlidesAdapter(getActivity());
        gridView.setAdapter(slidesAdapter);
        return gridView;
    }

    /**
     * Reloads the slides to show, e.g. after a download, and redraws the grid.
     */
    public void reloadGridView() {
        ModelController.getInstance().loadMainSlides();
        if (slidesAdapter != null) {
            slidesAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows alternative booking solutions in a dialog without a title and reports the one the user
 * picks to the hosting booking activity. The list adapter calls back into OnChooses, which turns
 * the clicked view into a list position and passes that Solution to the listener captured in
 * onAttach. The cancel button closes the dialog through ChooserDismissClick.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.SolutionAdapter;
import com.lorsalia.whitelabel.carsharing.activity.listener.ChoiceListener;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.model.Solution;

import java.util.ArrayList;
import java.util.List;

public class ChooseBookingDialog extends DialogFragment implements ChoiceListener {

    public interface SolutionChooser {
        void onSolutionChosen(final Solution s);
    }

    /**
     * Backs both the adapter and OnChooses, so a list position indexes straight into it.
     */
    private List<Solution> solutions;
    private ListView alternativeList;
    private SolutionChooser listener;

    /**
     * Used by the system when it recreates the fragment; the list starts empty.
     */
    public ChooseBookingDialog() {
        this.solutions = new ArrayList<Solution>();
    }

    public ChooseBookingDialog(List<Solution> solutions) {
        this.solutions = solutions;
    }

    @Override
    public void OnChooses(View view) {
        // The position is looked up from the clicked view's parent, which the list treats as the
        // row. A click in row 2 picks solutions.get(2).
        int position = this.alternativeList.getPositionForView((View) view.getParent());
        Solution s = this.solutions.get(position);
        this.listener.onSolutionChosen(s);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() can be used here because onCreateView has already returned the root layout.
        getView().findViewById(R.id.btn_annulla).setOnClickListener(new ChooserDismissClick(this));
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the host activity is not a CreateBookingActivity, the cast fails, the error is
            // logged and listener stays null.
            listener = (CreateBookingActivity) activity;
        } catch (ClassCastException e) {
            DebugLog.error("onAttach ChooseBookingDialog", "must implement OnBookingChoose");
        }
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The no-title feature must be requested before any content is inflated into the dialog's
        // window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View rootView = inflater.inflate(R.layout.fragment_dialog_choose_booking, container, false);
        this.alternativeList = (ListView) rootView.findViewById(R.id.list_alternative_car);

        final SolutionAdapter listAdapter = new SolutionAdapter(getActivity(), solutions, getResources().getString(R.string.label_choose));
        this.alternativeList.setAdapter(listAdapter);
        listAdapter.setChooseListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}

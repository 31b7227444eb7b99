/*
 * Fragment for one quick tour page. It reads its position from the arguments set by newInstance
 * and fills in an image, a title and an HTML tip for that position. The image comes from a
 * six-entry list when the app state has no electric usage value and from an eight-entry list
 * otherwise. In both cases the title and tip come from the same string arrays, looked up by
 * position.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;

public class QuickTourPageFragment extends android.support.v4.app.Fragment {
    /**
     * Image lists indexed by page position; the full list repeats the basic one and adds two more
     * steps.
     */
    private Integer[] basicStepImages = new Integer[]{Integer.valueOf(R.drawable.tutorial_screen_step01), Integer.valueOf(R.drawable.tutorial_screen_step02), Integer.valueOf(R.drawable.tutorial_screen_step03), Integer.valueOf(R.drawable.tutorial_screen_step04), Integer.valueOf(R.drawable.tutorial_screen_step05), Integer.valueOf(R.drawable.tutorial_screen_step06)};
    private Integer[] fullStepImages = new Integer[]{Integer.valueOf(R.drawable.tutorial_screen_step01), Integer.valueOf(R.drawable.tutorial_screen_step02), Integer.valueOf(R.drawable.tutorial_screen_step03), Integer.valueOf(R.drawable.tutorial_screen_step04), Integer.valueOf(R.drawable.tutorial_screen_step05), Integer.valueOf(R.drawable.tutorial_screen_step06), Integer.valueOf(R.drawable.tutorial_screen_step07), Integer.valueOf(R.drawable.tutorial_screen_step08)};

    /**
     * Factory that stores the position under POSITION in the arguments, which onCreateView reads;
     * a fragment created any other way has no arguments, so getArguments returns null.
     */
    public static final QuickTourPageFragment newInstance(int position) {
        QuickTourPageFragment fragment = new QuickTourPageFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("POSITION", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_quick_tour, container, false);
        int position = getArguments().getInt("POSITION");
        if (TextUtils.isEmpty(RentalAppState.getInstance(getActivity()).getElectricUsage())) {
            // At position 7 with no electric usage, or 9 with it, nothing is filled in and the
            // inflated layout is returned with its default contents.
            if (position != 7) {
                ((ImageView) rootView.findViewById(R.id.qkScrollingImage)).setImageResource(this.basicStepImages[position].intValue());
                ((TextView) rootView.findViewById(R.id.qkTitleText)).setText(getResources().getStringArray(R.array.quick_tour_titles)[position]);
                ((TextView) rootView.findViewById(R.id.qkTipText)).setText(Html.fromHtml(getResources().getStringArray(R.array.quick_tour_tips)[position]), TextView.BufferType.SPANNABLE);
            }
        } else if (position != 9) {
            ((ImageView) rootView.findViewById(R.id.qkScrollingImage)).setImageResource(this.fullStepImages[position].intValue());
            ((TextView) rootView.findViewById(R.id.qkTitleText)).setText(getResources().getStringArray(R.array.quick_tour_titles)[position]);
            ((TextView) rootView.findViewById(R.id.qkTipText)).setText(Html.fromHtml(getResources().getStringArray(R.array.quick_tour_tips)[position]), TextView.BufferType.SPANNABLE);
        }
        return rootView;
    }
}

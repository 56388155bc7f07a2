/*
 * Displays a single guide step. newInstance stores the GuideStep in the arguments under a fixed
 * key, onCreate reads it back, and onViewCreated puts its description in the text view and loads
 * its drawable into the image view. Passing the step through the arguments rather than a field
 * lets it be restored when the system recreates the fragment.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;

public class PagerWidgetGuideItem extends Fragment {
  @BindView(R.id.iv_step_of_guide) AppCompatImageView ivStepOfGuide;
  @BindView(R.id.tv_step_description) TextView tvStepDescription;
  Unbinder unbinder;
  private GuideStep guideStep;

  public static PagerWidgetGuideItem newInstance(GuideStep guideStep) {
    Bundle args = new Bundle();
    // This key must match the one read in onCreate.
    args.putParcelable("widgetGuide", guideStep);
    PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When getArguments() is null, guideStep stays null and onViewCreated throws a NullPointerException on
    // its description.
    if (getArguments() != null) {
      guideStep = getArguments().getParcelable("widgetGuide");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tvStepDescription.setText(guideStep.description);
    // Runs after binding in onCreateView, so both views are non-null here.
    WeatherUtils.loadImage(getContext(), guideStep.iconRes, ivStepOfGuide, false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound views when the pager drops this page's view.
    unbinder.unbind();
  }
}

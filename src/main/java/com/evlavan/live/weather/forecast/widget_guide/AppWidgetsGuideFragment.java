/*
 * Shows the four widget guide steps in a ViewPager, with a circle indicator and a next button
 * whose label and icon follow the current page. onViewCreated builds the step list, hands it to a
 * GuidePagerAdapter, links the indicator to the pager and sets the button for page 0. A page
 * listener then keeps the button in step as the user swipes. A click on next either advances the
 * pager or, on the last page, leaves through the activity's back handling.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the widget guide steps. The next button moves one page forward, and on the last
 * page it calls getActivity().onBackPressed() instead.
 */
public class AppWidgetsGuideFragment extends Fragment {

  private Unbinder unbinder;
  @BindView(R.id.pager_widget_guide) ViewPager pagerWidgetGuide;
  @BindView(R.id.circle_pager) CirclePageIndicatorLockScreen circlePager;
  @BindView(R.id.tv_next_guide) TextView tvNextGuide;
  @BindView(R.id.iv_next_guide) AppCompatImageView ivNextGuide;
  private Context context;
  private GuidePagerAdapter adapter;
  /**
   * Shared with the adapter by reference, so refilling it in populateSteps changes the page count
   * the pager sees.
   */
  private List<GuideStep> guideSteps = new ArrayList<>();

  public static AppWidgetsGuideFragment newInstance() {
    Bundle args = new Bundle();
    AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    circlePager.setStrokeColor(Color.BLUE);
    circlePager.setFillColor(Color.BLUE);
    // The steps must exist before the adapter is built and before updateNextButton(0) compares
    // against the list size.
    populateSteps();
    adapter = new GuidePagerAdapter(getChildFragmentManager(), guideSteps);
    pagerWidgetGuide.setAdapter(adapter);
    circlePager.setViewPager(pagerWidgetGuide);
    // The listener added below fires only on later page changes, so the button state for page 0 is
    // set here. With four steps it shows the next label and arrow.
    updateNextButton(0);

    pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        updateNextButton(position);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  // Consumes clicks on the container so they do not reach the views below.
  @OnClick(R.id.rl_container) void fakeClick() {

  }

  private void populateSteps() {
    // Clearing first keeps the list at four entries when the view is recreated and onViewCreated
    // runs again on the same fragment instance.
    guideSteps.clear();
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
  }

  /**
   * Chooses the button look by position. With four steps, position 3 gets the got-it label and
   * check icon, and positions 0 to 2 get the next label and arrow.
   */
  private void updateNextButton(int position) {
    if (position == guideSteps.size() - 1) {
      tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
      ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
    } else {
      tvNextGuide.setText(getString(R.string.lbl_next));
      ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
    }
  }

  @OnClick(R.id.ll_next_page) void onNextGuide() {
    if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
      getActivity().onBackPressed();
    } else {
      pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}

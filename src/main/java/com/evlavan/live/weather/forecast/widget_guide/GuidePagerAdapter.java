package com.evlavan.live.weather.forecast.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Keeps the caller's list itself, not a copy, so later changes to that list change the page count
 * getCount() reports.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {
  List<GuideStep> steps;

  public GuidePagerAdapter(FragmentManager fm, List<GuideStep> steps) {
    super(fm);
    this.steps = steps;
  }

  @Override public Fragment getItem(int position) {
    // Builds a new page fragment for the step at this position.
    return PagerWidgetGuideItem.newInstance(steps.get(position));
  }

  @Override public int getCount() {
    return steps.size();
  }
}

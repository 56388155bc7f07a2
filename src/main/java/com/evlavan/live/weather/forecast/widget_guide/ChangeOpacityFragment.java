/*
 * Lets the user pick the widget background opacity with a seek bar and preview it before saving.
 * The bar works in whole percent, while WidgetSettings reads and writes the value as a fraction.
 * The preview image's alpha follows the bar live, and only the apply button stores the value and
 * asks WeatherUtils to refresh the widgets. A dark background image is shown or hidden from a
 * stored boolean preference.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.widgets.WidgetSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {
  @BindView(R.id.iv_background) ImageView ivBackground;
  @BindView(R.id.iv_background_preview) ImageView ivBackgroundPreview;
  @BindView(R.id.seek_bar_opacity) AppCompatSeekBar seekBarOpacity;
  @BindView(R.id.iv_dark_background) ImageView ivDarkBackground;
  Unbinder unbinder;
  /**
   * Set in onCreate, before onCreateView reads the stored opacity through it.
   */
  private Context context;

  public static ChangeOpacityFragment newInstance() {
    Bundle args = new Bundle();
    ChangeOpacityFragment fragment = new ChangeOpacityFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
    unbinder = ButterKnife.bind(this, view);
    // Converts the stored fraction to the bar's percent scale. For example, 0.45 becomes 45, and
    // the cast truncates, so 0.456 also becomes 45.
    seekBarOpacity.setProgress((int) (WidgetSettings.getTransparentOpacity(context) * 100f));
    // The seek bar listener is attached only in onViewCreated, so the setProgress call above does
    // not reach it, and the preview alpha is set directly here.
    ivBackgroundPreview.setAlpha(WidgetSettings.getTransparentOpacity(context));
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Divides by 100f so the alpha is a float fraction; integer division would give only 0 or
        // 1.
        ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / 100f);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    updateDarkBackground();
  }

  @OnClick(R.id.btn_apply) void onApply() {
    // Stores the progress as a fraction (70 becomes 0.7), then refreshes the placed widgets so
    // they pick up the new value.
    WidgetSettings.setTransparentOpacity(context, seekBarOpacity.getProgress() / 100f);
    WeatherUtils.updateWidgets(context);
    UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
  }

  public void updateDarkBackground() {
    // A missing key counts as disabled, so the dark image stays hidden until the preference is set
    // to true.
    boolean isDarkBackgroundEnabled = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
    if (!isDarkBackgroundEnabled) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);
    }
  }

  // Consumes clicks on the container so they do not reach the views below.
  @OnClick(R.id.rl_container) void fakeClick() {

  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}

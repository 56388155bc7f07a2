package com.evlavan.live.weather.forecast.widget_guide;

public class GuideStepInfo {
  public int previewRes;
  public int backgroundRes;
  public String label;

  /**
   * The constructor takes the label before the background resource, the reverse of the field order.
   */
  public GuideStepInfo(int previewRes, String label, int backgroundRes) {
    this.previewRes = previewRes;
    this.backgroundRes = backgroundRes;
    this.label = label;
  }
}

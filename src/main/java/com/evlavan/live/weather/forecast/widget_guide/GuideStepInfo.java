package com.evlavan.live.weather.forecast.widget_guide;

public class GuideStepInfo {
  public int stepId;
  public int imageRes;
  public String label;

  /**
   * The constructor takes the label before the image resource, the reverse of the field order.
   */
  public GuideStepInfo(int stepId, String label, int imageRes) {
    this.stepId = stepId;
    this.imageRes = imageRes;
    this.label = label;
  }
}

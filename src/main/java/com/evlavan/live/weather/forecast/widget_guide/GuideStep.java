/*
 * Holds one guide page's text and drawable id, and makes it Parcelable so it can travel in a
 * fragment's argument Bundle.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideStep implements Parcelable {
  public String description;
  public int iconRes;

  public GuideStep(String description, int iconRes) {
    this.description = description;
    this.iconRes = iconRes;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order here must match the Parcel constructor, which reads the string and then the
   * int back in the same order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.description);
    dest.writeInt(this.iconRes);
  }

  protected GuideStep(Parcel in) {
    this.description = in.readString();
    this.iconRes = in.readInt();
  }

  public static final Parcelable.Creator<GuideStep> CREATOR = new Parcelable.Creator<GuideStep>() {
    @Override public GuideStep createFromParcel(Parcel source) {
      return new GuideStep(source);
    }

    @Override public GuideStep[] newArray(int size) {
      return new GuideStep[size];
    }
  };
}

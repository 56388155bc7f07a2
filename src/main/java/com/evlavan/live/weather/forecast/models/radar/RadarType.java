package com.evlavan.live.weather.forecast.models.radar;

/** One layer of the radar map: its title, layer name and menu icons. */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}

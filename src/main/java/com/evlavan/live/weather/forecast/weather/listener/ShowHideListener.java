/*
 * Pair of callbacks: one for becoming shown, one for becoming hidden.
 */
package com.evlavan.live.weather.forecast.weather.listener;

public interface ShowHideListener {

    void onShow();

    void onHide();
}

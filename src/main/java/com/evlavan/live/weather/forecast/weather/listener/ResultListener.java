/*
 * Reports an outcome as a success flag together with an error string.
 */
package com.evlavan.live.weather.forecast.weather.listener;

public interface ResultListener {

    void onResult(boolean success, String error);

}

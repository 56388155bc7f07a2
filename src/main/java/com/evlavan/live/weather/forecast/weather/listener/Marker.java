/*
 * Declares no methods, so implementing it only adds this type.
 */
package com.evlavan.live.weather.forecast.weather.listener;

public interface Marker {
}

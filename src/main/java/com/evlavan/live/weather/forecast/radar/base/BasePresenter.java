package com.evlavan.live.weather.forecast.radar.base;

/** Holds the view a presenter drives; getView is null once detached. */
public class BasePresenter<V extends RadarEventListener> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    protected V getView() {
        return view;
    }
}

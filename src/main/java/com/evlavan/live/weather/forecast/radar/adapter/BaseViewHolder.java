package com.evlavan.live.weather.forecast.radar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A list row that binds itself to a position and is told when it is recycled. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
    }

    protected void onViewRecycled() {
    }
}

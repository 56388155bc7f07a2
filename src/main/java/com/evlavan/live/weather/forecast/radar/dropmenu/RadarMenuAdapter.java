/*
 * Shows radar types as grid items, highlights the one whose type string matches the active type,
 * and passes taps on to a listener. The adapter stores the caller's list reference and does not
 * copy it, so the item count and contents follow that list. The active type is the only state the
 * adapter changes itself, through setActiveType. A tap does not move the highlight here; the
 * listener must call setActiveType for that to happen.
 */
package com.evlavan.live.weather.forecast.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.models.radar.RadarType;
import com.evlavan.live.weather.forecast.radar.RadarTypeListener;

import java.util.List;

public class RadarMenuAdapter extends RecyclerView.Adapter {

    private List<RadarType> radarTypes;
    private Context context;
    private String activeType;
    private RadarTypeListener listener;

    /**
     * Every item uses the same layout, so view type 0 is always returned and onCreateViewHolder
     * passes the value along unused.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateItem(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    public RadarMenuAdapter(Context context, List<RadarType> types, RadarTypeListener listener, String selectedType) {
        this.context = context;
        radarTypes = types;
        this.listener = listener;
        activeType = selectedType;
    }

    /**
     * Rebinds every item instead of just the old and new ones, because the adapter keeps no record
     * of which position was highlighted.
     */
    public void setActiveType(String activeType) {
        this.activeType = activeType;
        notifyDataSetChanged();
    }

    public ItemViewHolder inflateItem(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_menu_drop, viewGroup, false);
        return new ItemViewHolder(view);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.titleView.setText(radarType.title);

        // The match ignores case, so an active type "Rain" highlights an item whose type is
        // "rain". A null activeType matches nothing and leaves every item plain.
        if (radarType.type.equalsIgnoreCase(activeType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.backgroundView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.backgroundView.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Each bind replaces the click listener, so a recycled holder reports the RadarType it was
        // last bound to, not an earlier one.
        holder.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * Holds one item's views. backgroundView is both the click target and the view that gets the
     * active or plain background.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ViewGroup backgroundView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            backgroundView = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}

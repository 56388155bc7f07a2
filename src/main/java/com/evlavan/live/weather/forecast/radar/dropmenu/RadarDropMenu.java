package com.evlavan.live.weather.forecast.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.radar.RadarType;
import com.evlavan.live.weather.forecast.radar.RadarTypeListener;
import com.evlavan.live.weather.forecast.radar.base.BaseRadarView;
import com.evlavan.live.weather.forecast.radar.data.RadarTypeProvider;
import com.evlavan.live.weather.forecast.radar.utils.RadarConstants;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid menu for choosing a radar type. It saves the choice and forwards it to the listener.
 */
public class RadarDropMenu extends BaseRadarView implements RadarTypeListener {

    private View contentView;
    private Context context;

    private RadarTypeListener listener;
    private RadarMenuAdapter adapter;
    private List<RadarType> radarTypes = new ArrayList<>();
    private String radarType = RadarConstants.DEFAULT_RADAR_TYPE;
    private RecyclerView recyclerView;

    public RadarDropMenu(Context context, RadarTypeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        initView();
    }

    public void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(contentView);

        // Types must load first because the adapter is built from the list and the selected type.
        loadRadarTypes();
        setupRecycler();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        radarType = PreferenceHelper.getRadarType(context);
        // No saved type yet: fall back to the first one and remember it
        if (radarType.isEmpty()) {
            // The provider must return at least one type, or get(0) throws here.
            radarType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, radarType);
        }
    }

    @Override
    protected void setupRecycler() {
        // The adapter shares this radarTypes list instance rather than a copy.
        adapter = new RadarMenuAdapter(context, radarTypes, this, radarType);

        recyclerView = contentView.findViewById(R.id.rv_drop_menu);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Without a network the tap is refused. Nothing is saved, the highlight stays and the
        // listener is not called.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        radarType = type.type;
        // The preference is written before the listener is told, so it already holds the new type
        // when the listener runs.
        PreferenceHelper.setRadarType(context, radarType);
        adapter.setActiveType(radarType);
        listener.onRadarTypeSelected(type);
    }
}

/*
 * Adapter that draws a daily temperature chart, one column per ChartItem. Each column shows min
 * and max labels and a bar. The bar's height and the max label's top offset come from scaling the
 * item's values, and the column container takes the item's chartHeight. The adapter keeps the
 * given list by reference, so the item count follows that list.
 */
package com.evlavan.live.weather.forecast.chart;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.custom.ChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.DailyChartViewHolder> {

    private List<ChartItem> items;
    private Context context;

    public DailyChartAdapter(Context context, List<ChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DailyChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the adapter's stored context, not the parent's.
        return new DailyChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(DailyChartViewHolder holder, int position) {
        StringBuilder min = new StringBuilder();
        StringBuilder max = new StringBuilder();

        // The leading space is removed again by trim below, so a minTemperature of 12 ends up as
        // "12" plus the suffix.
        min.append(" ");
        min.append(items.get(position).minTemperature);
        max.append(" ");
        max.append(items.get(position).maxTemperature);

        // The suffix character is added only on Lollipop and later; older devices show the bare
        // number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            min.append("\u1d52");
            max.append("\u1d52");
        }

        holder.minTempText.setText(min.toString().trim());
        holder.maxTempText.setText(max.toString().trim());
        // The max label is passed as the label, so it is the one pushed down by the top margin.
        layoutChartBars(holder.chartImage, holder.maxTempText, holder.chartContainer, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DailyChartViewHolder extends RecyclerView.ViewHolder {
        public TextView maxTempText;
        public TextView minTempText;
        public LinearLayout chartContainer;
        public ImageView chartImage;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public DailyChartViewHolder(View view) {
            super(view);
            maxTempText = view.findViewById(R.id.tv_temp_max);
            minTempText = view.findViewById(R.id.tv_temp_min);
            chartContainer = view.findViewById(R.id.ll_container_chart_daily);
            chartImage = view.findViewById(R.id.iv_chart_item_daily);
        }
    }

    /**
     * Bars share a 120dp scale split into maxRange steps. Example: if 120dp is 360px and
     * maxRange is 7, one step is 51px (integer division), so a range of 4 gives a 204px bar.
     * The label's top margin uses the same step times the gap below the highest max.
     */
    private void layoutChartBars(View chartImage, View label, LinearLayout containerChart, ChartItem item) {
        try {
            // Division happens before multiplication, so rounding loss grows with range; a
            // maxRange of 0 throws ArithmeticException, which the catch below absorbs.
            int imageHeight = (UtilsLib.convertDPtoPixel(context, 120) / item.maxRange) * item.range;
            // With a step of 51px, a highTemperature of 30 and a maxTemperature of 27 give a
            // margin of 3 × 51 = 153px.
            int marginTop = (UtilsLib.convertDPtoPixel(context, 120) / item.maxRange) * Math.abs(item.highTemperature - item.maxTemperature);

            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) chartImage.getLayoutParams();
            imageParams.height = imageHeight;
            chartImage.setLayoutParams(imageParams);

            LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) label.getLayoutParams();
            labelParams.topMargin = marginTop;
            label.setLayoutParams(labelParams);

            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerChart.getLayoutParams();
            // chartHeight is assigned as is, with no dp conversion.
            containerParams.height = item.chartHeight;
            containerChart.setLayoutParams(containerParams);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}

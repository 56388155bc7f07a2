/*
 * Shows a list of GuideStepInfo entries as cards in a RecyclerView, each with a label, a preview
 * image and a background image. onCreateViewHolder inflates item_app_widgets for every holder, and
 * onBindViewHolder passes only the position to the holder. The holder then reads the entry from
 * the adapter's items list. A card tap goes to the optional OnItemClickListener without a
 * position, so every card triggers the same action.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.radar.adapter.BaseViewHolder;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * Holds the caller's list by reference, so getItemCount and bind always read its current
     * contents.
     */
    private List<GuideStepInfo> items;
    /**
     * May be null; card taps are then ignored.
     */
    private AppWidgetPreviewAdapter.OnItemClickListener listener;

    public AppWidgetPreviewAdapter(Context context, List<GuideStepInfo> items, AppWidgetPreviewAdapter.OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
        return new AppWidgetPreviewAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Declared as an inner class so bind can read the adapter's items, context and listener.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;
        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;
        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;
        @BindView(R.id.card_view)
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the four @BindView fields; a view missing from item_app_widgets makes this
            // throw.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            GuideStepInfo item = items.get(position);
            tvWidgetName.setText(item.label);
            // The preview image comes from previewRes and the background from backgroundRes. The
            // two loads differ only in their last flag.
            WeatherUtils.loadImage(context, item.previewRes, ivWidgetPreview, false);
            WeatherUtils.loadImage(context, item.backgroundRes, ivBackgroundPreview, true);

            // The click listener is set again on every bind, so a recycled holder drops the
            // handler from its previous position.
            cardView.setOnClickListener(view -> onCardClick(view));
        }

        private void onCardClick(View view) {
            if (listener != null) {
                listener.onItemClick();
            }
        }

        @Override
        protected void onViewRecycled() {

        }
    }

    /**
     * Called for a tap on any card; it carries no position or item.
     */
    public interface OnItemClickListener {
        void onItemClick();
    }
}

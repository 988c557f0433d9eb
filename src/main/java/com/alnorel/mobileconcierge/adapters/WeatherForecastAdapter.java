/*
 * Shows one forecast cell per day with the day label, the temperature and a weather glyph drawn in
 * a custom icon font. Screen dimensions are read once in the constructor and passed to each new
 * holder. The holder fixes every cell to a third of the screen width, so three cells span the
 * screen. It routes item clicks to a listener set during binding.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.DayForecast;

import java.util.List;

public class WeatherForecastAdapter extends RecyclerView.Adapter<WeatherForecastAdapter.ViewHolder> {
    private List<DayForecast> weatherForecastList;
    private Context context;
    /**
     * Screen width and height; only the width is used, to size each cell.
     */
    private Pair<Integer, Integer> screenDimen;

    public WeatherForecastAdapter(Context context, List<DayForecast> weatherForecastList) {
        this.context = context;
        this.weatherForecastList = weatherForecastList;
        screenDimen = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return weatherForecastList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        holder.weatherForecastDay.setText(weatherForecastList.get(pos).getDay());
        // The value is converted with String.valueOf, so no unit is added here.
        holder.weatherForecastTemp.setText(String.valueOf(weatherForecastList.get(pos).getForecastTemp().getTemp()));

        // The font is loaded from assets on every bind; the icon text must be set in this font for
        // the glyph to render.
        Typeface weatherFont = Typeface.createFromAsset(context.getAssets(), "fonts/weather.ttf");
        holder.weatherForecastIcon.setTypeface(weatherFont);

        // Only the first weather entry's id picks the glyph, so each day's weather list must not
        // be empty.
        holder.weatherForecastIcon.setText(Helper.setWeatherIcon(weatherForecastList.get(pos).getWeather().get(0).getId()
                , 0, 0));

        // Item clicks do nothing for forecast entries
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weatherforecast_list_item, parent, false);
        // Cleared so the list's own background shows through every cell.
        itemView.setBackgroundColor(Color.TRANSPARENT);
        return new ViewHolder(itemView, screenDimen);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView weatherForecastDay, weatherForecastTemp;
        private TextView weatherForecastIcon;
        private ItemClickListener clickListener;

        private ViewHolder(View itemView, Pair<Integer, Integer> screenDimen) {
            super(itemView);

            weatherForecastDay = itemView.findViewById(R.id.weather_forecast_day);
            weatherForecastIcon = itemView.findViewById(R.id.weather_forecast_iconview);
            weatherForecastTemp = itemView.findViewById(R.id.weather_forecast_temp);

            View view = itemView.findViewById(R.id.forecast_container);
            // Each cell is a third of the screen width at full height; a 1080 pixel wide screen
            // gives 360.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenDimen.first/3, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);

            itemView.setOnClickListener(this);
        }

        private void setClickListener(ItemClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The listener must already be set by binding when a click arrives.
            clickListener.onClick(v, getAdapterPosition(), false);
        }
    }
}

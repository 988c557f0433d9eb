/*
 * Shows each buffet's name, time range with days, and price in a list row, with minus and plus
 * controls for how many people to book for it. Each click updates the row's shown count, writes
 * the count back into the Buffet at the holder's current adapter position, and reports the new
 * total through the CountChangeListener. That total lives in one field shared by every row and is
 * never recomputed from the list, so the caller seeds it through setTotalCount. Each created row
 * also has its counter widget tinted with the theme colour.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.interfaces.CountChangeListener;
import com.alnorel.mobileconcierge.model.Buffet;

import java.util.List;

public class BuffetTableBookingAdapter extends RecyclerView.Adapter<BuffetTableBookingAdapter.ViewHolder> {
    private Context context;
    private List<Buffet> buffets;
    private CountChangeListener countChangeListener;

    /**
     * Running people total across all rows, changed only by the click handlers and setTotalCount;
     * it stays in step with the list only if it was seeded with the sum of the buffets' people
     * counts.
     */
    private int totalCount;

    public BuffetTableBookingAdapter(Context context, List<Buffet> buffets, CountChangeListener countChangeListener) {
        this.context = context;
        this.buffets = buffets;
        this.countChangeListener = countChangeListener;
    }

    @Override
    public int getItemCount() {
        return buffets.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.buffetName.setText(buffets.get(position).getName());
        // Joins start, end and days, so a start of "12:00", an end of "15:00" and days of "Daily"
        // give "12:00 - 15:00 | Daily".
        holder.buffetTiming.setText(buffets.get(position).getStartTime()+" - "+buffets.get(position).getEndTime()+" | "+buffets.get(position).getDays());
        holder.buffetPrice.setText(context.getString(R.string.currency_symbol)+" "+ buffets.get(position).getPrice());
        holder.peopleCountView.setText(String.valueOf(buffets.get(position).getPeople()));
        // A one-element array lets the anonymous click listeners change the count. It is created
        // per bind, so every bind starts this row's counter at the buffet's stored people count.
        final int[] peopleCount = {buffets.get(position).getPeople()};
        holder.peopleCountMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the counter from going below zero; at zero nothing on screen changes, but
                // the lines after this block still run, writing 0 back and reporting the unchanged
                // total.
                if (peopleCount[0]>0){
                    peopleCount[0]--;
                    totalCount--;
                    holder.peopleCountView.setText(String.valueOf(peopleCount[0]));
                    holder.peopleText.setText(context.getString(R.string.persons));
                    // Switches to the singular label once the count falls below two, so going from
                    // 2 to 1 or from 1 to 0 shows the person string.
                    if (peopleCount[0]<2){
                        holder.peopleText.setText(context.getString(R.string.person));
                    }
                }
                // The holder's current adapter position is used rather than the bound position, so
                // the write reaches the item this row shows now even if rows shifted after
                // binding.
                buffets.get(holder.getAdapterPosition()).setPeople(peopleCount[0]);
                countChangeListener.countChange(totalCount);
            }
        });

        holder.peopleCountPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit: each tap adds one to this row and one to the shared
                // total.
                peopleCount[0]++;
                totalCount++;
                holder.peopleCountView.setText(String.valueOf(peopleCount[0]));
                holder.peopleText.setText(context.getString(R.string.persons));
                buffets.get(holder.getAdapterPosition()).setPeople(peopleCount[0]);
                countChangeListener.countChange(totalCount);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buffet_booking_list_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView buffetName, buffetTiming, buffetPrice;
        private LinearLayout addSubtractWidget;
        private TextView peopleCountMinus, peopleCountPlus, peopleCountView, peopleText;
        private ViewHolder(View itemView) {
            super(itemView);
            addSubtractWidget = itemView.findViewById(R.id.add_subtract_widget);
            peopleCountMinus = itemView.findViewById(R.id.subtract_qty);
            peopleCountPlus = itemView.findViewById(R.id.add_qty);
            peopleCountView = itemView.findViewById(R.id.item_qty);
            peopleText = itemView.findViewById(R.id.people_text);
            buffetName = itemView.findViewById(R.id.buffet_name);
            buffetTiming = itemView.findViewById(R.id.buffet_timing);
            buffetPrice = itemView.findViewById(R.id.buffet_pricing);

            // Assumes the widget's children 0 and 2 have GradientDrawable backgrounds and child 1
            // is a TextView; any other layout makes these casts throw ClassCastException.
            int themeColor = Color.parseColor(Helper.getThemeColor());
            ((GradientDrawable) addSubtractWidget.getBackground()).setStroke(2, themeColor);
            ((TextView) addSubtractWidget.getChildAt(1)).setTextColor(themeColor);
            ((GradientDrawable) addSubtractWidget.getChildAt(0).getBackground()).setColor(themeColor);
            ((GradientDrawable) addSubtractWidget.getChildAt(2).getBackground()).setColor(themeColor);
        }
    }

    /**
     * Seeds the shared running total that the click handlers then adjust; if it is not called,
     * counting starts from zero.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}

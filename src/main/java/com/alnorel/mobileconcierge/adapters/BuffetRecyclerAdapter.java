/*
 * Binds buffets into rows that show the name, a "start - end | days" timing line and a price
 * prefixed by the currency symbol string. The divider under a row is hidden only on the last row.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.Buffet;

import java.util.List;

public class BuffetRecyclerAdapter extends RecyclerView.Adapter<BuffetRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Buffet> buffets;

    public BuffetRecyclerAdapter(Context context, List<Buffet> buffets) {
        this.context = context;
        this.buffets = buffets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buffet_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.buffetName.setText(buffets.get(position).getName());
        // A buffet with times "12:00" and "15:00" and days "Mon-Fri" shows "12:00 - 15:00 |
        // Mon-Fri".
        holder.buffetTiming.setText(buffets.get(position).getStartTime() + " - " +
            buffets.get(position).getEndTime() + " | " + buffets.get(position).getDays());
        holder.buffetPrice.setText(context.getString(R.string.currency_symbol) + " " + buffets.get(position).getPrice());
        // Visibility is set both ways because rows are recycled. With three buffets, only position
        // 2 hides its divider.
        if (position == buffets.size() - 1) {
            holder.buffetUnderLine.setVisibility(View.GONE);
        } else {
            holder.buffetUnderLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return buffets.size();
    }

    /**
     * Looks up the four row views once per inflation so that binding only sets text and
     * visibility.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView buffetName;
        private TextView buffetTiming;
        private TextView buffetPrice;
        private TextView buffetUnderLine;

        private ViewHolder(View itemView) {
            super(itemView);
            this.buffetName = itemView.findViewById(R.id.buffet_name);
            this.buffetTiming = itemView.findViewById(R.id.buffet_timing);
            this.buffetPrice = itemView.findViewById(R.id.buffet_pricing);
            this.buffetUnderLine = itemView.findViewById(R.id.buffet_underline);
        }
    }
}

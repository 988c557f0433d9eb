/*
 * Lists booked meeting slots as text rows, each with a delete icon. Each slot's start and end
 * strings are parsed with GlobalVar.DATE_TIME_FORMAT and shown as a bullet, the full start date
 * and time, and the end time. A delete tap first passes the slot to the
 * RemoveMeetingEventListener, if there is one, then removes it from the list and refreshes the
 * adapter. The caller's list is modified directly, so the caller sees the removal.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alamkanak.weekview.WeekViewEvent;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.interfaces.RemoveMeetingEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SlotsBookedListAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private List<WeekViewEvent> eventSlotList;
    private RemoveMeetingEventListener removeMeetingEventListener;
    private DateFormat dateTimeFormat;
    /**
     * Both formats use Locale.ENGLISH, so any words in the output stay English whatever the device
     * language.
     */
    private DateFormat timeFormat;

    public SlotsBookedListAdapter(Context context, List<WeekViewEvent> eventSlotList, RemoveMeetingEventListener removeMeetingEventListener) {
        this.context = context;
        this.eventSlotList = eventSlotList;
        this.removeMeetingEventListener = removeMeetingEventListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateTimeFormat = new SimpleDateFormat(GlobalVar.EXTENSIVE_DATE_TIME_FORMAT, Locale.ENGLISH);
        timeFormat = new SimpleDateFormat(GlobalVar.TIME_FORMAT, Locale.ENGLISH);
    }

    @Override
    public int getCount() {
        return eventSlotList.size();
    }

    @Override
    public Object getItem(int i) {
        return eventSlotList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_slot_list_item, parent, false);
        }
        holder.slotText = convertView.findViewById(R.id.slotText);
        holder.deleteSlotImage = convertView.findViewById(R.id.deleteSlot);

        Date startDate = Helper.convertToDateFormat(eventSlotList.get(position).getStartTimeStr(), GlobalVar.DATE_TIME_FORMAT);
        Date endDate = Helper.convertToDateFormat(eventSlotList.get(position).getEndTimeStr(), GlobalVar.DATE_TIME_FORMAT);

        // The label is the bullet string, three spaces, the start in the long date-time pattern, "
        // - ", and the end in the time-only pattern, so the end's date is not shown.
        String itemText = context.getString(R.string.small_square_bullet) + "   " + dateTimeFormat.format(startDate)
                + " - " + timeFormat.format(endDate);
        holder.slotText.setText(itemText);
        // The listener keeps the position from this bind. notifyDataSetChanged below rebinds the
        // rows, so rows after a deleted one get listeners with their shifted positions.
        holder.deleteSlotImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removeMeetingEventListener != null) {
                    // The listener runs before the removal, so it still receives the slot at this
                    // position.
                    removeMeetingEventListener.removeMeetingEvent(eventSlotList.get(position));
                }
                eventSlotList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class Holder {
        TextView slotText;
        ImageView deleteSlotImage;
    }

}

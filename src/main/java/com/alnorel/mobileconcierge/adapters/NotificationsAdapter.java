/*
 * Binds stored notifications into list rows and opens a detail screen on tap. The type string
 * picks the message and icon for "offer", "info" or "voucher". The read flag picks the row
 * background, and the time label shows how long ago the notification's time was, measured when the
 * row is bound. Tapping an info or voucher row sends the Notification to
 * NotificationDetailActivity. Tapping an offer parses its message as JSON into an OffersPromotion
 * for OfferDetailActivity. removeItem deletes from the database before touching the list, so the
 * two change together or not at all.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.NotificationDetailActivity;
import com.alnorel.mobileconcierge.activities.OfferDetailActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Notification;
import com.alnorel.mobileconcierge.model.OffersPromotion;

import java.util.Date;
import java.util.List;

/**
 * Adapter class for the notifications recycler list.
 */

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private Context context;
    /**
     * One Gson instance is reused to parse offer messages on every tap.
     */
    private Gson gson;
    private List<Notification> notificationList;

    public NotificationsAdapter(Context context, List<Notification> notificationList) {
        this.notificationList = notificationList;
        this.context = context;
        gson = new Gson();
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.header.setText(notificationList.get(position).getTitle());
        // With a null type, only the title is bound: the rest of a recycled row is cleared and a
        // tap does nothing.
        if (notificationList.get(position).getType() == null) {
            holder.message.setText(null);
            holder.notificationIcon.setImageDrawable(null);
            holder.itemView.setBackground(null);
            holder.time.setText(null);
            holder.setClickListener(null);
            return;
        }
        // Any type other than the three cases sets neither the message nor the icon, but the
        // background, time and click listener are still bound below.
        switch (notificationList.get(position).getType()) {
            case "offer": {
                holder.message.setText(notificationList.get(position).getBody());
                holder.notificationIcon.setImageResource(R.drawable.offer_icon);
            }
            break;

            case "info": {
                holder.message.setText(notificationList.get(position).getBody());
                holder.notificationIcon.setImageResource(R.drawable.info_icon);
            }
            break;

            case "voucher": {
                holder.message.setText(notificationList.get(position).getBody());
                holder.notificationIcon.setImageResource(R.drawable.voucher_icon);
            }
            break;
            default:
                break;
        }

        //Changing background color depending on whether the notification is read.
        if (notificationList.get(position).isRead()) {
            // Read rows get the translucent black background and unread rows get white; both
            // branches set it, so recycling cannot carry the wrong one over.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.fifty_four_percent_black_transparent));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        //Showing the time elapsed since the notification.
        Date from = Helper.convertToDateFormat(notificationList.get(position).getTime(), GlobalVar.DATE_TIME_FORMAT);
        Date to = new Date();
        // The stored time is parsed with GlobalVar.DATE_TIME_FORMAT and compared with now. The
        // label only updates when the row is rebound.
        String elapsedTime = Helper.getDifferenceInDates(from, to);
        holder.time.setText(elapsedTime);

        // Types other than the three cases do nothing on tap. The info and voucher branch reads
        // the row by holder.getAdapterPosition, while offer uses pos, which the holder also takes
        // from getAdapterPosition.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {

                //Opens detailed page for the notification.
                switch (notificationList.get(pos).getType()) {
                    case "info":
                    case "voucher": {
                        Intent intent = new Intent(context, NotificationDetailActivity.class);
                        Notification notification = notificationList.get(holder.getAdapterPosition());
                        intent.putExtra(GlobalVar.MODULE_OBJECT, notification);
                        context.startActivity(intent);
                    }
                    break;

                    case "offer": {
                        // For offers, the message field holds the promotion as JSON, which Gson
                        // turns into the object passed to the detail screen.
                        OffersPromotion promotion = gson.fromJson(notificationList.get(pos).getMessage(), OffersPromotion.class);
                        Intent intent = new Intent(context, OfferDetailActivity.class);
                        intent.putExtra(GlobalVar.MODULE_OBJECT, promotion);
                        context.startActivity(intent);
                    }
                    break;
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Deletes the item from the database and list.
     * @param position the position of the item to remove.
     */
    public void removeItem(int position) {
        // The list changes only if the database delete reports success; if it fails, the row stays
        // and the list keeps matching the database.
        if (ConciergeMobile.getInstance().getDatabaseHelper().deleteNotificationFromDB(notificationList.get(position).getId())) {
            notificationList.remove(position);
            notifyItemRemoved(position);
            // After the removal, the rows from position onward are rebound so the contents shown
            // match their new positions.
            notifyItemRangeChanged(position, notificationList.size());
        }
    }

    /**
     * To initialize the views of the list items
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ItemClickListener clickListener;
        private ImageView notificationIcon;
        private TextView header, message, time;

        private ViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.notification_header);
            message = itemView.findViewById(R.id.notification_message);
            time = itemView.findViewById(R.id.notification_time);
            notificationIcon = itemView.findViewById(R.id.notification_icon);
            itemView.setOnClickListener(this);
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // A row bound with a null type has no listener.
            if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition(), false);
            }
        }
    }
}

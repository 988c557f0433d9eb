/*
 * Binds a list of meeting rooms into recycled list rows and wires each row's two actions. On each
 * bind, every optional part (projector, wifi, whiteboard, description, location, capacity) is made
 * visible or gone, so a reused holder never keeps another room's state. The thumbnail is loaded
 * through the app's shared Picasso instance. Tapping a row expands or collapses its child
 * container and flips the title's arrow. The book button hands the room to the
 * MeetingRoomChooseListener once Helper.isConditionMetBeforeBooking passes. Expanding casts the
 * context to MeetingRoomActivity, so the adapter only works when built with that activity.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.MeetingRoomActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.interfaces.MeetingRoomChooseListener;
import com.alnorel.mobileconcierge.model.MeetingRoom;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;

import java.util.List;

public class MeetingRoomListAdapter extends RecyclerView.Adapter<MeetingRoomListAdapter.ViewHolder> {

    private Context context;
    private List<MeetingRoom> meetingRooms;
    /**
     * The pair from Helper.getScreenDimensions is read once here and reused to size every
     * thumbnail.
     */
    private Pair<Integer, Integer> screenDimenPair;
    private MeetingRoomChooseListener meetingRoomChooseListener;

    public MeetingRoomListAdapter(Context context, List<MeetingRoom> meetingRoomList
            , MeetingRoomChooseListener meetingRoomChooseListener) {
        this.context = context;
        // The caller's list is kept by reference, so the caller must notify the adapter after
        // changing it.
        this.meetingRooms = meetingRoomList;
        this.meetingRoomChooseListener = meetingRoomChooseListener;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return meetingRooms.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        //Setting facilities visibility as visible when available.
        if (meetingRooms.get(position).isProjector()) {
            holder.projectorContainer.setVisibility(View.VISIBLE);
        } else {
            holder.projectorContainer.setVisibility(View.GONE);
        }

        if (meetingRooms.get(position).isWifi()) {
            holder.wifiContainer.setVisibility(View.VISIBLE);
        } else {
            holder.wifiContainer.setVisibility(View.GONE);
        }

        if (meetingRooms.get(position).isWhiteboard()) {
            holder.whiteBoardContainer.setVisibility(View.VISIBLE);
        } else {
            holder.whiteBoardContainer.setVisibility(View.GONE);
        }

        // The literal text "null" counts as missing, like a real null. An empty description is
        // still shown here, whereas an empty location is hidden below.
        if (meetingRooms.get(position).getDescription() != null &&
                !meetingRooms.get(position).getDescription().equals("null")) {
            holder.roomDescription.setVisibility(View.VISIBLE);
            holder.roomDescription.setText(meetingRooms.get(position).getDescription());
        } else {
            holder.roomDescription.setVisibility(View.GONE);
        }

        if (meetingRooms.get(position).getLocation() != null &&
                !meetingRooms.get(position).getLocation().equals("null") &&
                !meetingRooms.get(position).getLocation().isEmpty()) {
            holder.locationContainer.setVisibility(View.VISIBLE);
            holder.meetingRoomLocation.setText(meetingRooms.get(position).getLocation());
        } else {
            holder.locationContainer.setVisibility(View.GONE);
        }

        // A count of 0 hides the row. For 8 people the text is the capacity_of string, a space, 8,
        // a space, then the people string.
        if (meetingRooms.get(position).getPeople() != 0) {
            holder.capacityContainer.setVisibility(View.VISIBLE);
            String str = context.getString(R.string.capacity_of) + " "
                    + meetingRooms.get(position).getPeople() + " "
                    + context.getString(R.string.people);
            holder.people.setText(str);
        } else {
            holder.capacityContainer.setVisibility(View.GONE);
        }

        /**
         * Using picasso library to load the thumbnail image.
         */
        ConciergeMobile.getInstance().getPicasso()
                .load(meetingRooms.get(position).getImageUrl())
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .resize(screenDimenPair.first, screenDimenPair.second / 4 + 100)
                .centerCrop().into(holder.imgThumbnail);
        // Picasso uses the placeholder both while loading and on error. The height is second / 4 +
        // 100, so a second of 1920 gives 580 pixels, and centerCrop fills that box.
        holder.meetingRoomName.setText(meetingRooms.get(position).getRoomName());
        // Every bind starts collapsed, as the layout does, so a recycled holder keeps no other
        // room's expanded state.
        if (holder.childContainer != null)
            holder.childContainer.setVisibility(View.GONE);
        // Resets the title to one ellipsized line with a down arrow. This matches the collapsed
        // child container set just above.
        holder.meetingRoomName.setEllipsize(TextUtils.TruncateAt.END);
        holder.meetingRoomName.setMaxLines(1);
        holder.meetingRoomName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp), null);

        holder.bookMeetingRoom.setVisibility(View.VISIBLE);
        // The room is looked up by getAdapterPosition at click time, not by the bound position, so
        // the correct room is chosen even if rows have moved since binding.
        holder.bookMeetingRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper.isConditionMetBeforeBooking(context)) {
                    meetingRoomChooseListener.meetingRoomSelected(meetingRooms.get(holder.getAdapterPosition()));
                }
            }
        });

        // The listener is replaced on every bind, and its position and isLongClick arguments are
        // ignored. A long press therefore toggles the row just as a tap does.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                if (holder.childContainer != null) {

                    if (holder.childContainer.getVisibility() == View.GONE) {

                        // Expanding lets the title wrap to 5 lines, shows the up arrow, and
                        // scrolls the activity's list to this row so the opened content is in
                        // view.
                        Helper.expand(holder.childContainer);
                        holder.meetingRoomName.setEllipsize(null);
                        holder.meetingRoomName.setMaxLines(5);

                        Drawable arrowUp = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_up_black_24dp);
                        holder.meetingRoomName.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                        ((MeetingRoomActivity) context).scrollToPosition(holder.getAdapterPosition());

                    } else {

                        // Collapsing restores the same one-line, down-arrow title that
                        // onBindViewHolder sets.
                        Helper.collapse(holder.childContainer);
                        holder.meetingRoomName.setEllipsize(TextUtils.TruncateAt.END);
                        holder.meetingRoomName.setMaxLines(1);

                        Drawable arrowDown = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp);
                        holder.meetingRoomName.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false uses the parent's layout params without attaching the
        // view, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.
                getContext()).inflate(R.layout.meeting_list_item, parent, false);
        return new ViewHolder(view, context);
    }


    /**
     * To initialize the views of the list item
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private ItemClickListener clickListener;
        private ImageView imgThumbnail;
        private TextView people, meetingRoomName, meetingRoomLocation, bookMeetingRoom, roomDescription;
        private LinearLayout projectorContainer, wifiContainer, whiteBoardContainer,
                capacityContainer, locationContainer;
        /**
         * Can be null if the layout lacks this view, so both the bind and the click handler check
         * before using it.
         */
        private View childContainer;

        ViewHolder(View itemView, Context context) {
            super(itemView);
            meetingRoomName = itemView.findViewById(R.id.meeting_room_name);
            meetingRoomLocation = itemView.findViewById(R.id.meeting_room_location);
            bookMeetingRoom = itemView.findViewById(R.id.book_meeting_room);
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            people = itemView.findViewById(R.id.people);
            projectorContainer = itemView.findViewById(R.id.projectorContainer);
            wifiContainer = itemView.findViewById(R.id.wifiContainer);
            whiteBoardContainer = itemView.findViewById(R.id.boardContainer);
            capacityContainer = itemView.findViewById(R.id.capacityContainer);
            locationContainer = itemView.findViewById(R.id.locationContainer);
            childContainer = itemView.findViewById(R.id.meeting_room_child_container);
            roomDescription = itemView.findViewById(R.id.room_description);

            // The button background is built once per holder from the adapter's context, not on
            // every bind.
            bookMeetingRoom.setBackground(new ActionButtonDrawable(context));

            // Click and long click both go to the single ItemClickListener set during binding;
            // only the isLongClick flag tells them apart.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // This relies on onBindViewHolder having set clickListener first.
            clickListener.onClick(view, getAdapterPosition(), false);

        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getAdapterPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;

        }
    }
}

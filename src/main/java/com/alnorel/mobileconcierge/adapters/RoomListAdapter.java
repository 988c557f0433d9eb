/*
 * Lists hotel rooms as expandable cards, each showing an image, name, nightly price and
 * description; a tap on a card toggles an extra container open or closed. When the room has
 * pictures, a button on the row opens FullScreenGalleryActivity in gallery mode with those
 * pictures. Expanding a card asks the hosting RoomInfoActivity to scroll to it, so the adapter's
 * context must be that activity. The holder catches the row click and hands it to the listener
 * that onBindViewHolder installs on each bind.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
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

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.FullScreenGalleryActivity;
import com.alnorel.mobileconcierge.activities.RoomInfoActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Room;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.RoomViewHolder> {

    private Context context;
    private List<Room> roomList;
    private Pair<Integer, Integer> screenDimenPair;

    public RoomListAdapter(Context context, List<Room> roomList) {
        this.context = context;
        this.roomList = roomList;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    @Override
    public void onBindViewHolder(final RoomViewHolder viewHolder, int i) {
        final Room room = roomList.get(i);

        // Room images span the screen width at a height of a quarter of the screen height plus 100
        // px, for example 1080x580 on a 1080x1920 screen. They are resized to exactly that size
        // without cropping.
        ConciergeMobile.getInstance().getPicasso().load(room.getThumbnailPic())
                .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                .resize(screenDimenPair.first, (screenDimenPair.second / 4 + 100)).into(viewHolder.roomImage);
        viewHolder.roomName.setText(room.getName());
        // The price label joins the currency symbol, the price and the night string, so a price of
        // 120 reads "<symbol> 120 / <night>".
        String price = context.getString(R.string.currency_symbol) + " " + room.getPrice() + " / " + context.getString(R.string.night);
        viewHolder.roomPrice.setText(price);
        viewHolder.roomDescription.setText(room.getDescription());
        // The gallery button shows only when the picture list is non-null and non-empty; otherwise
        // it is set to GONE. Visibility is set on every bind, so a recycled row does not keep the
        // previous room's button.
        if (room.getRoomPics() != null && !room.getRoomPics().isEmpty()) {
            viewHolder.showRoomImages.setVisibility(View.VISIBLE);
            viewHolder.showRoomImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FullScreenGalleryActivity.class);
                    intent.putExtra(GlobalVar.OPTION_VAR, GlobalVar.OPTION_GALLERY);
                    // The picture list is copied into an ArrayList because putStringArrayListExtra
                    // accepts only that type.
                    intent.putStringArrayListExtra(GlobalVar.IMAGES, new ArrayList<>(room.getRoomPics()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.showRoomImages.setVisibility(View.GONE);
        }
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                // Rows whose layout has no expandable container ignore taps.
                if (viewHolder.roomExpandableContainer != null) {
                    // GONE marks the collapsed state. Expanding lets the name wrap to five lines
                    // with an up arrow, then scrolls the list to this row through
                    // RoomInfoActivity. Collapsing returns the name to one line ellipsized at the
                    // end, with a down arrow.
                    if (viewHolder.roomExpandableContainer.getVisibility() == View.GONE) {
                        Helper.expand(viewHolder.roomExpandableContainer);
                        viewHolder.roomName.setEllipsize(null);
                        viewHolder.roomName.setMaxLines(5);
                        Drawable img = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_up_black_24dp);
                        viewHolder.roomName.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                        ((RoomInfoActivity) context).scrollToPosition(viewHolder.getAdapterPosition());
                    } else {
                        Helper.collapse(viewHolder.roomExpandableContainer);
                        viewHolder.roomName.setEllipsize(TextUtils.TruncateAt.END);
                        viewHolder.roomName.setMaxLines(1);
                        Drawable img = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp);
                        viewHolder.roomName.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    }
                }
            }
        });
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.room_list_item, viewGroup, false);
        return new RoomViewHolder(view, context);
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView roomName;
        private TextView roomPrice;
        private TextView roomDescription;
        private ImageView roomImage;
        private LinearLayout roomExpandableContainer;
        private ItemClickListener clickListener;
        private TextView showRoomImages;

        private RoomViewHolder(View itemView, Context context) {
            super(itemView);

            roomName = itemView.findViewById(R.id.room_name);
            roomPrice = itemView.findViewById(R.id.room_price);
            roomDescription = itemView.findViewById(R.id.room_description);
            roomImage = itemView.findViewById(R.id.room_image);
            roomExpandableContainer = itemView.findViewById(R.id.room_expandable_container);
            showRoomImages = itemView.findViewById(R.id.show_more_images);
            // The background drawable needs a Context, which is why the adapter passes its own
            // context into the holder.
            showRoomImages.setBackground(new ActionButtonDrawable(context));

            // The whole row is the click target, and each tap is forwarded with the current
            // adapter position and isLongClick set to false.
            itemView.setOnClickListener(this);
        }

        private void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getAdapterPosition(), false);
        }

    }

}

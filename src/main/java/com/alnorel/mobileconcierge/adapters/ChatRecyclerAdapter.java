/*
 * Renders a mixed chat list of plain strings and ChatMessage objects in a RecyclerView, and tracks
 * which messages the user has long-pressed. getItemViewType maps each entry to one of four view
 * types, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it
 * from the same list entry. Selection is kept in two places: as a flag on each ChatMessage, which
 * sets the overlay each time a row is bound, and as membership in selectedMessages, which callers
 * read through getSelectedMessages. The constructor keeps the caller's list itself, so edits to
 * that list are what the adapter reads on its next count or bind.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Custom ChatRecyclerAdapter class used for both the sending and receiving messages in the chat screen.
 * Since there can be more than one type of items in the chat screen,
 * we receive arrayList of objects rather than a specific custom object, each object will be tested for
 * its instance and then cast to whatever it is at that time
 *
 * The value of messageUser tells us from whom does the particular message belongs. Refer to the static
 * final constants in this class.
 *
 * Loads data into chat_sender, chat_receiver, chat_receiver_typing, chat_date_header layout files.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. CLIENT and SERVER must equal the values ChatMessage.getMessageUser returns,
     * because getItemViewType passes that value straight through as the view type.
     */
    public static final int DATE = 0;
    public static final int CLIENT = 1;
    public static final int SERVER = 2;
    public static final int SERVER_TYPING = 3;
    private Context context;
    /**
     * chatMessages is the caller's list; selectedMessages starts empty and is filled only by
     * long-presses on CLIENT or SERVER rows, so it holds ChatMessage entries only.
     */
    private List<Object> chatMessages, selectedMessages;

    public ChatRecyclerAdapter(Context context, List<Object> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
        selectedMessages = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return chatMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // String entries are markers rather than messages: a string containing "name" anywhere
        // becomes a typing row, and every other string becomes a date header. For example
        // "name_Guest" gives SERVER_TYPING and "Today" gives DATE.
        if (chatMessages.get(position) instanceof String) {
            if (((String) chatMessages.get(position)).contains("name")) {
                return SERVER_TYPING;
            }
            return DATE;
        } else {
            //noinspection ConstantConditions
            return ((ChatMessage) chatMessages.get(position)).getMessageUser();
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller that clears or edits it changes the
     * adapter's selection bookkeeping directly; the per-message selected flags are not reset along
     * with it.
     */
    public List<Object> getSelectedMessages() {
        return selectedMessages;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Branches on the holder's view type, which onCreateViewHolder chose from the same
        // getItemViewType code, so each cast below matches the holder class created for that type.
        switch (holder.getItemViewType()) {
            case CLIENT:
                final ChatMessage messageClient = (ChatMessage) chatMessages.get(position);
                final SenderMessageHolder senderHolder = (SenderMessageHolder) holder;
                senderHolder.senderMessage.setText(messageClient.getMessageText());
                senderHolder.messageTime.setText(Helper.getDateInDesiredFormat(messageClient.getMessageTime(), GlobalVar.TIME_FORMAT));

                // A pending message shows a clock icon tinted with the holder's lighter theme
                // colour. A delivered one clears any icon left from an earlier bind, because
                // holders are recycled. Any other status leaves the compound drawables as they
                // were.
                if (messageClient.getMessageStatus().equals(GlobalVar.PENDING)) {
                    // mutate() gives this drawable its own state, so the colour filter does not
                    // tint other users of the same resource.
                    Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.ic_time_black_16dp)).mutate();
                    drawable.setColorFilter(senderHolder.lighterColor, PorterDuff.Mode.SRC_ATOP);
                    senderHolder.messageTime.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else if (messageClient.getMessageStatus().equals(GlobalVar.DELIVERED)) {
                    senderHolder.messageTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The overlay is reset from the message's own flag on every bind, because a
                // recycled holder may still show the overlay from another message.
                if (messageClient.isSelected()) {
                    senderHolder.selectionLayer.setVisibility(View.VISIBLE);
                } else {
                    senderHolder.selectionLayer.setVisibility(View.GONE);
                }
                // A tap only clears a selection. It does nothing unless the overlay is showing, so
                // a tap cannot start selecting.
                senderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (senderHolder.selectionLayer.getVisibility() == View.VISIBLE) {
                            senderHolder.selectionLayer.setVisibility(View.GONE);
                            // The entry is looked up at the holder's current adapter position
                            // rather than the bound position, since items can move after binding.
                            if (selectedMessages.contains(chatMessages.get(holder.getAdapterPosition()))) {
                                messageClient.setSelected(false);
                                selectedMessages.remove(chatMessages.get(holder.getAdapterPosition()));
                            }
                        }
                    }
                });
                // A long-press selects. The contains check keeps the entry from being added twice
                // when it is long-pressed again, and returning true consumes the event so the
                // click listener does not also fire.
                senderHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        senderHolder.selectionLayer.setVisibility(View.VISIBLE);
                        if (!selectedMessages.contains(chatMessages.get(holder.getAdapterPosition()))) {
                            messageClient.setSelected(true);
                            selectedMessages.add(chatMessages.get(holder.getAdapterPosition()));
                        }
                        return true;
                    }
                });
                break;
            // Same display and selection handling as CLIENT, but without the delivery-status icon.
            case SERVER:
                final ChatMessage messageServer = (ChatMessage) chatMessages.get(position);
                final ReceiverMessageHolder receiverHolder = (ReceiverMessageHolder) holder;
                receiverHolder.receiverMessage.setText(messageServer.getMessageText());
                receiverHolder.messageTime.setText(Helper.getDateInDesiredFormat(messageServer.getMessageTime(), GlobalVar.TIME_FORMAT));
                if (messageServer.isSelected()) {
                    receiverHolder.selectionLayer.setVisibility(View.VISIBLE);
                } else {
                    receiverHolder.selectionLayer.setVisibility(View.GONE);
                }
                receiverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (receiverHolder.selectionLayer.getVisibility() == View.VISIBLE) {
                            receiverHolder.selectionLayer.setVisibility(View.GONE);
                            if (selectedMessages.contains(chatMessages.get(holder.getAdapterPosition()))) {
                                messageServer.setSelected(false);
                                selectedMessages.remove(chatMessages.get(holder.getAdapterPosition()));
                            }
                        }
                    }
                });
                receiverHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        receiverHolder.selectionLayer.setVisibility(View.VISIBLE);
                        if (!selectedMessages.contains(chatMessages.get(holder.getAdapterPosition()))) {
                            messageServer.setSelected(true);
                            selectedMessages.add(chatMessages.get(holder.getAdapterPosition()));
                        }
                        return true;
                    }
                });
                break;
            case SERVER_TYPING:
                // Removes every "name_" in the string and appends the suffix, so "name_Guest"
                // becomes "Guest is typing".
                String nameText = (chatMessages.get(position).toString()).replace("name_", "") + " is typing";
                ((TypingHolder) holder).typingText.setText(nameText);
                break;
            case DATE:
                ((DateHolder) holder).chatDate.setText(chatMessages.get(position).toString());
                break;
        }
    }

    /**
     * Inflates the layout for the view type. A type with no case here leaves viewHolder null, so
     * every code getItemViewType can return needs a matching case.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View inflatedView;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case CLIENT:
                inflatedView = layoutInflater.inflate(R.layout.chat_sender, parent, false);
                viewHolder = new SenderMessageHolder(context, inflatedView);
                break;
            case SERVER:
                inflatedView = layoutInflater.inflate(R.layout.chat_receiver, parent, false);
                viewHolder = new ReceiverMessageHolder(inflatedView);
                break;
            case SERVER_TYPING:
                inflatedView = layoutInflater.inflate(R.layout.chat_receiver_typing, parent, false);
                viewHolder = new TypingHolder(inflatedView);
                break;
            case DATE:
                inflatedView = layoutInflater.inflate(R.layout.chat_date_header, parent, false);
                viewHolder = new DateHolder(inflatedView);
                break;
        }
        return viewHolder;
    }

    private static class TypingHolder extends RecyclerView.ViewHolder {
        private TextView typingText;

        private TypingHolder(View v) {
            super(v);
            typingText = v.findViewById(R.id.typing_text);
        }
    }

    private static class DateHolder extends RecyclerView.ViewHolder {
        private TextView chatDate;

        private DateHolder(View v) {
            super(v);
            chatDate = v.findViewById(R.id.chat_date);
        }
    }

    private static class ReceiverMessageHolder extends RecyclerView.ViewHolder {
        private TextView receiverMessage;
        private TextView messageTime;
        private TextView selectionLayer;

        private ReceiverMessageHolder(View v) {
            super(v);
            receiverMessage = v.findViewById(R.id.receiver_message);
            messageTime = v.findViewById(R.id.message_time);
            selectionLayer = v.findViewById(R.id.selection_layer);
        }
    }

    /**
     * Themes the sender bubble once, when the holder is created, rather than on each bind. The
     * stored lighter colour is reused by onBindViewHolder to tint the pending icon.
     */
    private static class SenderMessageHolder extends RecyclerView.ViewHolder {
        private TextView senderMessage;
        private TextView messageTime;
        private TextView selectionLayer;
        private int lighterColor;
        private LinearLayout bubble;

        private SenderMessageHolder(Context context, View v) {
            super(v);
            senderMessage = v.findViewById(R.id.sender_message);
            messageTime = v.findViewById(R.id.message_time);
            selectionLayer = v.findViewById(R.id.selection_layer);
            bubble = v.findViewById(R.id.bubble);
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
            // The next line's casts require the bubble background to be a LayerDrawable whose
            // layer with id R.id.bubble is a GradientDrawable.
            int themeColor = Color.parseColor(Helper.getThemeColor());
            ((GradientDrawable) ((LayerDrawable) bubble.getBackground()).findDrawableByLayerId(R.id.bubble)).setColor(themeColor);
            // The lighter shade is computed once per holder from the theme colour with factor 0.6F
            // and also colours the time text.
            lighterColor = Helper.lighter(themeColor, 0.6F);
            messageTime.setTextColor(lighterColor);
        }
    }
}

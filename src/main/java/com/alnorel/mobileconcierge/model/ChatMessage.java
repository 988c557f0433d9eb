/*
 * Represents one chat message with its id, text, room, sender code, time, status and a selected
 * flag. It maps to JSON through Gson and can be carried in an Android Parcel. Every new instance
 * starts with a room name built from Helper lookups, which the Parcel constructor or setChatRoom
 * may overwrite. Equality rests on text and id only.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;

import java.util.Date;
import java.util.Objects;

public class ChatMessage implements Parcelable {
    private long id;
    @SerializedName("text")
    private String messageText;
    @SerializedName("room")
    private String chatRoom = "room_" + Helper.getUserInfoFromPrefInt(GlobalVar.ORG_ID) + "_" + Helper.getUserInfoFromPref(GlobalVar.USER_EMAIL);
    private int messageUser;
    private Date messageTime;
    private String messageStatus;
    private boolean selected;

    public ChatMessage() {
    }

    public ChatMessage(int id, String messageText, int messageUser, Date messageTime, String messageStatus) {
        this.id = id;
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageTime = messageTime;
        this.messageStatus = messageStatus;
    }

    protected ChatMessage(Parcel in) {
        id = in.readLong();
        messageText = in.readString();
        chatRoom = in.readString();
        messageUser = in.readInt();
        // -1 marks a missing time, matching writeToParcel.
        long tmpMessageTime = in.readLong();
        messageTime = tmpMessageTime == -1 ? null : new Date(tmpMessageTime);
        messageStatus = in.readString();
        // A stored byte of 0 means false; any other value means true.
        selected = in.readByte() != 0;
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    public String getChatRoom() {
        return chatRoom;
    }

    public long getId() {
        return id;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public String getMessageText() {
        return messageText;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public int getMessageUser() {
        return messageUser;
    }

    public void setChatRoom(String chatRoom) {
        this.chatRoom = chatRoom;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageUser(int messageUser) {
        this.messageUser = messageUser;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Leaves id at 0, so messages built this way compare equal whenever their text matches, until
     * an id is assigned.
     */
    public ChatMessage(String messageText, int messageUser, Date messageTime, String messageStatus) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageTime = messageTime;
        this.messageStatus = messageStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(messageText);
        dest.writeString(chatRoom);
        dest.writeInt(messageUser);
        // A null messageTime is written as -1L, which the Parcel constructor turns back into null.
        dest.writeLong(this.messageTime != null ? this.messageTime.getTime() : -1L);
        dest.writeString(messageStatus);
        // selected is written as byte 1 or 0 and restored by comparing with 0.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof ChatMessage))
            return false;
        ChatMessage chatMessage = (ChatMessage) obj;
        // Objects.equals lets a null text match another null text; room, sender, time and status
        // are ignored.
        return Objects.equals(this.messageText, chatMessage.messageText) && this.id == chatMessage.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageText, id);
    }
}

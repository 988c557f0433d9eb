/*
 * Runs the chat screen and keeps two lists in step: chatObjectsWithoutDates holds only ChatMessage
 * objects, while chatObjects is the list the adapter draws, with date header strings and "name_"
 * typing markers mixed in. onCreate binds to SocketChatService, and once the binder arrives the
 * activity takes the service's socket, attaches its typing listeners and connects. onStart reads
 * stored messages, rebuilds the headers and listens for local "CHATRECEIVER" broadcasts that carry
 * incoming messages and delivery acknowledgements. Sending appends to both lists, stores the
 * message in the database and hands it to the service's send queue.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.ChatRecyclerAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.ChatMessage;
import com.alnorel.mobileconcierge.services.SocketChatService;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class is the main class for our chat module.
 */
public class ChatActivity extends AppCompatActivity {

    private static final String TAG = "ChatActivity";
    private RecyclerView chatListView;
    /**
     * Holds the same list object the adapter holds (see onCreate). It must be changed in place
     * with add, clear or addAll, never reassigned, or the adapter would keep drawing the old list.
     */
    private List<Object> chatObjects;
    /**
     * Message-only source list that separateAccToDates rebuilds chatObjects from.
     * readChatFromLocal replaces this reference with whatever list the database helper returns.
     */
    private List<Object> chatObjectsWithoutDates;
    private ChatRecyclerAdapter chatRecyclerAdapter;
    private SocketChatService mBoundService;
    /**
     * Set true as soon as bindService is called, whatever that call returns. It stops
     * unbindFromChatService from unbinding twice.
     */
    private boolean mIsBound;
    public boolean isActivityVisible = false;
    /**
     * Null until onServiceConnected copies the bound service's socket. The code that uses it
     * checks for null first.
     */
    public Socket mSocket;
    private Handler mTypingHandler = new Handler();
    /**
     * True while a "typing" emit is outstanding with no matching "stop typing" sent yet.
     */
    private boolean mTyping = false;
    /**
     * Milliseconds without a keystroke before onTypingTimeout sends "stop typing".
     */
    private static final int TYPING_TIMER_LENGTH = 600;
    private BroadcastReceiver systemDateChangeListener;
    /**
     * Taken from the launching intent's "fromOutside" extra. onBackPressed reads it.
     */
    private boolean fromOutside = false;

    /**
     * This broadcast receiver to get broadcast from our socketchat service.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A server message adds a "today" header only if none exists anywhere in the list. It
            // auto-scrolls only when the last visible row was the last row before the append, so a
            // user reading older messages is not pulled down.
            if (intent.getParcelableExtra("ChatServerMessage") != null) {
                if (!chatObjects.contains(getString(R.string.today))) {
                    chatObjects.add(chatObjects.size(), getString(R.string.today));
                }
                boolean scrollToBottom = false;
                int lastVisibleItemPosition = ((LinearLayoutManager) chatListView.getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisibleItemPosition == chatObjects.size() - 1) {
                    scrollToBottom = true;
                }
                ChatMessage chatMessageFromServer = intent.getParcelableExtra("ChatServerMessage");
                chatObjects.add(chatMessageFromServer);
                chatObjectsWithoutDates.add(chatMessageFromServer);
                chatRecyclerAdapter.notifyDataSetChanged();
                if (scrollToBottom) {
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.smoothScrollToPosition(chatObjects.size() - 1);
                        }
                    });
                }
            } else if (intent.getParcelableExtra("ChatClientMessage") != null) {
                // An acknowledgement finds our own sent message through indexOf, which matches by
                // ChatMessage.equals. It then marks that message DELIVERED in place. A match at
                // index 0 is not updated; after separateAccToDates, index 0 holds a date header.
                ChatMessage chatMessage = intent.getParcelableExtra("ChatClientMessage");
                if (chatObjects != null) {
                    int indexOfSentMessage = chatObjects.indexOf(chatMessage);
                    if (indexOfSentMessage > 0) {
                        ChatMessage sentMessage = (ChatMessage) chatObjects.get(indexOfSentMessage);
                        sentMessage.setMessageStatus(GlobalVar.DELIVERED);
                        chatRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Emitter listener for when user is typing.
     */
    private Emitter.Listener onTyping = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO calls listeners off the UI thread, so all list and adapter work is posted
            // to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expects a JSONObject with a "username" field as the first argument. If that
                    // field is missing, the event is logged and dropped.
                    JSONObject data = (JSONObject) args[0];
                    String username = null;
                    boolean scrollToBottom = false;
                    try {
                        username = data.getString("username");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                    int lastVisibleItemPosition = ((LinearLayoutManager) chatListView.getLayoutManager()).findLastVisibleItemPosition();
                    if (lastVisibleItemPosition == chatObjects.size() - 1) {
                        scrollToBottom = true;
                    }
                    // The typing indicator is a plain string row "name_" + username. A repeated
                    // "typing" event for the same user adds another copy.
                    String typingText = "name_" + username;
                    chatObjects.add(typingText);
                    chatRecyclerAdapter.notifyDataSetChanged();
                    if (scrollToBottom) {
                        chatListView.post(new Runnable() {
                            @Override
                            public void run() {
                                chatListView.smoothScrollToPosition(chatObjects.size() - 1);
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Emitter listener for when user stops typing.
     */
    private Emitter.Listener onStopTyping = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    String username = null;
                    try {
                        username = data.getString("username");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        return;
                    }
                    // Removes the marker built the same way, so both listeners must use the same
                    // "name_" prefix.
                    removeTyping(username);
                }
            });
        }
    };

    /**
     * Emits stop typing once the typing timer runs out.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            // Guards against sending "stop typing" twice when the timeout fires after a burst has
            // already ended.
            if (!mTyping) return;

            mTyping = false;
            mSocket.emit("stop typing");
        }
    };

    /**
     * Method to connect all our socket events.
     */
    private void connectAllEvents() {
        // Registers the listeners before connect() so events that arrive right after connecting
        // reach them. onServiceConnected calls this once the socket is known.
        if (mSocket != null) {
            mSocket.on("typing", onTyping);
            mSocket.on("stop typing", onStopTyping);
            mSocket.connect();
        }
    }

    /**
     * Wraps the base context for calligraphy fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font attributes to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * This method to establish connection to service.
     */
    void bindToChatService() {
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later, and
        // asynchronously, in mConnection.onServiceConnected.
        bindService(new Intent(ChatActivity.this, SocketChatService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * This method to disconnect service connection
     */
    void unbindFromChatService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag guards against a second call.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * On back pressed, if opened from outside the app navigate to dashboard first.
     */
    @Override
    public void onBackPressed() {
        // When the screen was opened from outside, the dashboard starts in a fresh task with the
        // old task cleared. super.onBackPressed then finishes this activity.
        if (fromOutside) {
            Intent intent = new Intent(ChatActivity.this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * This method is used to delete the selected messages from the service queue and the database.
     *
     * @param selectedMessages List of selected messages.
     */
    private void deleteSelectedMessage(List<Object> selectedMessages) {
        // Asks the service to drop any selected messages that are still queued, before they are
        // deleted from storage.
        if (mBoundService != null) {
            mBoundService.removeMessageIfNotSent(selectedMessages);
        }
        List<String> idsToBeDeleted = new ArrayList<>();
        // The double cast assumes the adapter returns only ChatMessage objects. A header string in
        // the selection would throw ClassCastException here.
        for (ChatMessage message : (List<ChatMessage>) (List<?>) selectedMessages) {
            idsToBeDeleted.add(String.valueOf(message.getId()));
        }
        boolean deleted = ConciergeMobile.getInstance().getDatabaseHelper().deleteChatMessagesFromDB(idsToBeDeleted);
        // The in-memory lists change only when the database delete reports success; otherwise the
        // screen stays as it was. The rebuild then re-inserts headers, so a day left with no
        // messages loses its header.
        if (deleted) {
            chatObjectsWithoutDates.removeAll(selectedMessages);
            separateAccToDates();
        }
    }

    /**
     * Remove message thread from recyclerview when user is not typing.
     *
     * @param username Name of user.
     */
    private void removeTyping(String username) {
        String typingText = "name_" + username;
        // List.remove(Object) removes only the first matching marker.
        chatObjects.remove(typingText);
        chatRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Disabled the send button as not much message there to send.
     *
     * @param rootView Root view of activity.
     */
    private void setSendButtonDisabled(View rootView) {
        ((ImageView) rootView.findViewById(R.id.send_mask)).clearColorFilter();
        ((ImageView) rootView.findViewById(R.id.send_arrow)).clearColorFilter();
    }

    /**
     * Enabled send button when user has text to be sent.
     *
     * @param rootView Root view of activity.
     */
    private void setSendButtonEnabled(View rootView) {
        ((ImageView) rootView.findViewById(R.id.send_mask)).setColorFilter(Color.parseColor(Helper.getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) rootView.findViewById(R.id.send_arrow)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * On oncreate of activity set up all the initial view.
     *
     * @param savedInstanceState Bundle received from activity if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.chat)));
        }
        setContentView(R.layout.activity_chat);
        chatListView = findViewById(R.id.chat_list);
        final RelativeLayout rootView = findViewById(R.id.root_view);
        final EditText chatMessage = findViewById(R.id.chat_message);
        final RelativeLayout sendButton = findViewById(R.id.send_chat_message);
        chatObjectsWithoutDates = new ArrayList<>();
        // Starts as an empty copy. The real contents arrive in onStart through readChatFromLocal
        // and separateAccToDates.
        chatObjects = new ArrayList<>(chatObjectsWithoutDates);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
        SlideInUpAnimator slideInUpAnimator = new SlideInUpAnimator();
        chatListView.setItemAnimator(slideInUpAnimator);
        chatListView.setLayoutManager(linearLayoutManager);
        // The adapter keeps this reference to chatObjects, which is why the rest of the class
        // edits the list in place.
        chatRecyclerAdapter = new ChatRecyclerAdapter(ChatActivity.this, chatObjects);
        chatListView.setAdapter(chatRecyclerAdapter);
        chatMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing events are sent only while the socket is connected, so keystrokes made
                // before the service binds send nothing.
                if (mSocket == null || !mSocket.connected()) return;

                // The first keystroke of a burst emits "typing", and each keystroke restarts the
                // timer. For example, keystrokes at 0, 300 and 800 ms emit "typing" at 0, and
                // "stop typing" goes out at 1400 ms.
                if (!mTyping) {
                    mTyping = true;
                    mSocket.emit("typing");
                }
                mTypingHandler.removeCallbacks(onTypingTimeout);
                mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button's look follows whether the field has text. The tint lookups
                // search inside the send button layout that is passed in.
                if (s.length() > 0) {
                    setSendButtonEnabled(sendButton);
                } else {
                    setSendButtonDisabled(sendButton);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = chatMessage.getText().toString();
                // Only a fully empty field is ignored; text made only of spaces is still sent.
                if (!message.isEmpty()) {
                    long id;
                    if (!chatObjects.contains(getString(R.string.today))) {
                        chatObjects.add(chatObjects.size(), getString(R.string.today));
                    }
                    // A new message starts as PENDING. The "ChatClientMessage" broadcast later
                    // switches it to DELIVERED.
                    ChatMessage newChatMessage = new ChatMessage(message, 1, new Date(), GlobalVar.PENDING);
                    // It is appended to both lists, so they stay in step without a full rebuild.
                    chatObjects.add(newChatMessage);
                    chatObjectsWithoutDates.add(newChatMessage);
                    chatRecyclerAdapter.notifyDataSetChanged();
                    chatListView.smoothScrollToPosition(chatObjects.size() - 1);

                    // On insert failure the helper returns -1. The id is then left unset, a toast
                    // is shown, and the message is still passed to the service below.
                    id = ConciergeMobile.getInstance().getDatabaseHelper().insertChatDB(newChatMessage);

                    if (id != -1) {
                        newChatMessage.setId(id);
                    } else {
                        Toast.makeText(ChatActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                    // Clearing the field also runs the text watcher. That disables the send button
                    // and, while connected, emits "typing" and restarts the timer.
                    chatMessage.setText("");
                    if (mBoundService != null) {
                        mBoundService.addSendMessage(newChatMessage);
                    }
                }
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // When the soft keyboard shrinks the layout, the root view's full height exceeds
                // the layout height by the keyboard height. A difference above 200 dp scrolls to
                // the end so the newest messages stay visible.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > Helper.dpToPx(ChatActivity.this, 200)) { // if more than 200 dp, it's probably a keyboard...
                    if (chatObjects.size() > 0) {
                        chatListView.smoothScrollToPosition(chatObjects.size());
                    }
                }
            }
        });
        // Read before binding, so the value is ready for any back press.
        if (getIntent() != null) {
            fromOutside = getIntent().getBooleanExtra("fromOutside", false);
        }
        bindToChatService();
    }

    /**
     * In onCreateOptionsMenu, inflate chat menu
     *
     * @param menu to be inflated
     * @return result of the superclass call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        Helper.changeFontOfContextMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On destroy of activity
     */
    @Override
    protected void onDestroy() {
        // Detaches this activity's listeners from the socket it got from the service, so the
        // socket no longer calls into a destroyed screen. The service is then unbound.
        super.onDestroy();
        if (mSocket != null) {
            mSocket.off("typing", onTyping);
            mSocket.off("stop typing", onStopTyping);
            mSocket.connect();
        }
        unbindFromChatService();
    }


    /**
     * In onOptionsItemSelected, check for 3 dot menus
     * whether user has selected clear chat or delete message.
     *
     * @param item Menu item
     * @return always true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the two chat actions goes through back navigation, including the up
        // arrow enabled in onCreate.
        switch (item.getItemId()) {
            case R.id.clear_chat:
                showClearChatDialog();
                return true;
            case R.id.delete_selected:
                deleteSelectedMessage(chatRecyclerAdapter.getSelectedMessages());
                return true;
            default:
                onBackPressed();
        }
        return true;
    }

    /**
     * Service connection for our socket chat service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's own binder class, so this connection only works
            // with SocketChatService.
            mBoundService = ((SocketChatService.SocketChatBinder) service).getService();
            mSocket = mBoundService.mSocket;
            connectAllEvents();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the service reference is cleared; mSocket keeps the last socket.
            mBoundService = null;
        }
    };

    /**
     * On start of activity register various broadcasts, cancel the chat notification,
     * read chats from local storage and separate them according to dates.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Local broadcasts from the service reach the screen only between onStart and onStop.
        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(broadcastReceiver, new IntentFilter("CHATRECEIVER"));
        isActivityVisible = true;
        IntentFilter sysDateFilter = new IntentFilter();
        sysDateFilter.addAction(Intent.ACTION_DATE_CHANGED);
        sysDateFilter.addAction(Intent.ACTION_TIME_CHANGED);
        sysDateFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // A new receiver is created on each start and unregistered in onStop. Date, time and
        // timezone changes rebuild the headers, because "today" and "yesterday" depend on the
        // clock.
        systemDateChangeListener = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                separateAccToDates();
            }
        };
        registerReceiver(systemDateChangeListener, sysDateFilter);
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The chat notification is cleared because the user is now looking at the chat.
        notificationManager.cancel(GlobalVar.NOTIFICATION_ID_CHAT);
        // The order matters: reload the source list, rebuild the list with headers, then jump to
        // the last row without animation.
        readChatFromLocal();
        separateAccToDates();
        chatListView.scrollToPosition(chatListView.getAdapter().getItemCount() - 1);

    }

    /**
     * On stop of activity, unregister receivers
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = false;
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // caught and only printed.
        if (systemDateChangeListener != null) {
            try {
                unregisterReceiver(systemDateChangeListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (broadcastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(ChatActivity.this).unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * This method used to show the dialogue to the user if user wants to clear the chat. If user clicks yes then clear the chat.
     */
    private void showClearChatDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.clear_chat_dialog_title));
        alertDialog.setMessage(getString(R.string.clear_chat_dialog_message));
        // On pressing ok
        alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            // Clears the stored chat, then both lists, which also removes any typing markers, and
            // redraws.
            public void onClick(DialogInterface dialog, int which) {
                // clean the chat messages from DB
                ConciergeMobile.getInstance().getDatabaseHelper().clearChatDB();
                chatObjectsWithoutDates.clear();
                chatObjects.clear();
                chatRecyclerAdapter.notifyDataSetChanged();
            }
        });
        // On pressing cancel
        alertDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * This method to read chat from local database.
     */
    public void readChatFromLocal() {
        // chatObjects is not touched here, so separateAccToDates must run afterwards for the
        // screen to show the result, as onStart does.
        chatObjectsWithoutDates = ConciergeMobile.getInstance().getDatabaseHelper().fetchChatFromDB(chatObjectsWithoutDates);
    }

    /**
     * This method is used to separate the chat by date headers: today, yesterday or the full date.
     */
    public void separateAccToDates() {
        // Rebuilds from scratch, which also drops typing markers. The list is cleared and refilled
        // rather than replaced, because the adapter holds it.
        chatObjects.clear();
        chatObjects.addAll(chatObjectsWithoutDates);
        // Yesterday is now minus 86,400,000 ms. Dates are compared as formatted strings, so the
        // time of day does not matter.
        long yesterdayEpochTime = (System.currentTimeMillis() - (1000 * 60 * 60 * 24));
        String yesterdayDateString = Helper.getDateInDesiredFormat(new Date(yesterdayEpochTime), GlobalVar.FULL_MONTH_DATE_FORMAT);
        String todayDateString = Helper.getDateInDesiredFormat(new Date(), GlobalVar.FULL_MONTH_DATE_FORMAT);
        if (chatObjects != null) {
            // Inserting a header at i shifts the message to i+1. The next pass sees that same
            // message again, finds its header and moves on. Because of the contains check, each
            // header goes before the first message of its day in list order. For example, messages
            // [older day D, yesterday, today] become [D, msg, Yesterday, msg, Today, msg].
            for (int i = 0; i < chatObjects.size(); i++) {
                if (chatObjects.get(i) instanceof ChatMessage) {
                    String currentItemDateString = Helper.getDateInDesiredFormat(((ChatMessage) chatObjects.get(i)).getMessageTime(), GlobalVar.FULL_MONTH_DATE_FORMAT);
                    if (currentItemDateString.equals(yesterdayDateString)) {
                        if (!chatObjects.contains(getString(R.string.yesterday))) {
                            chatObjects.add(i, getString(R.string.yesterday));
                        }
                    } else if (currentItemDateString.equals(todayDateString)) {
                        if (!chatObjects.contains(getString(R.string.today))) {
                            chatObjects.add(i, getString(R.string.today));
                        }
                    } else {
                        if (!chatObjects.contains(currentItemDateString)) {
                            chatObjects.add(i, currentItemDateString);
                        }
                    }
                }
            }
        }
        // One full notify after the loop redraws all rows, since inserted headers shift every
        // position after them.
        chatRecyclerAdapter.notifyDataSetChanged();
    }
}

/*
 * Lists the notifications stored in the app database and lets the user remove them. A swipe to the
 * left deletes one row through the adapter, and a menu item clears them all. onCreate builds the
 * adapter over the list first fetched from DatabaseHelper. onStart fetches again each time the
 * screen becomes visible, passing in the current list and keeping the result, then shows either
 * the list or an empty-state message. The up arrow returns to DashboardActivity when
 * Helper.isActivityLastInStack reports true, and goes back otherwise.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.NotificationsAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Notification;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationsActivity extends AppCompatActivity {


    private RecyclerView notificationsRecyclerList;
    /**
     * Cleared in place by the clear-all action, so the adapter built over it sees the empty list.
     */
    private List<Notification> notificationList;
    private LinearLayout loadingContainer, errorContainer;
    private NotificationsAdapter notificationsAdapter;
    private TextView errorMessage;
    private ImageView errorIcon;

    private void initSwipe() {
        // No drag directions are enabled, and rows can be swiped both left and right.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                // Returning false refuses every move, so rows can never be reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();


                // Only a left swipe deletes. A right swipe rebinds every row so the swiped row is
                // drawn in its place again.
                if (direction == ItemTouchHelper.LEFT) {
                    notificationsAdapter.removeItem(position);
                } else {
                    notificationsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                Paint p = new Paint();
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // The icon box side is a third of the row height. For a 150 px row, width is
                    // 50, so the icon fills the square from right minus 100 to right minus 50,
                    // inset 50 px from the top and bottom.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // only a swipe to the left gets the delete background
                    if (!(dX > 0)) {
                        p.setColor(Color.parseColor("#D32F2F"));
                        // dX is negative while swiping left, so the background grows from the
                        // right edge by the distance swiped.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                // The superclass call moves the row itself by dX; the drawing above sits behind
                // it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(notificationsRecyclerList);
    }


    /**
     * INVISIBLE keeps the list's layout space while the error container shows the empty message;
     * the loading container is not changed here.
     */
    private void showNoNotificationsMsg() {
        notificationsRecyclerList.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.VISIBLE);
        errorMessage.setText(getString(R.string.no_notifications));
        errorIcon.setImageResource(R.drawable.email_icon);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.notifications)));
        }


        setContentView(R.layout.activity_recycler_view);
        loadingContainer = findViewById(R.id.loading_container);
        errorContainer = findViewById(R.id.error_container);
        errorMessage = findViewById(R.id.error_message);
        errorIcon = findViewById(R.id.error_icon);
        // The retry control from the shared recycler layout is hidden on this screen.
        findViewById(R.id.retry).setVisibility(View.GONE);


        notificationsRecyclerList = findViewById(R.id.recycler_view_list);
        notificationsRecyclerList.setLayoutManager(new LinearLayoutManager(this));

        // notificationList is still null here; the helper's return value becomes the list the
        // adapter is built over.
        notificationList = ConciergeMobile.getInstance().getDatabaseHelper().fetchNotificationsFromDB(notificationList);
        notificationsAdapter = new NotificationsAdapter(this, notificationList);
        notificationsRecyclerList.setAdapter(notificationsAdapter);
        ((View) notificationsRecyclerList.getParent()).setBackgroundColor(Color.WHITE);
        initSwipe();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notifications_menu, menu);
        Helper.changeFontOfContextMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_notifications) {
            // The database is cleared first and the in-memory list second, so the notify that
            // follows redraws an empty list.
            ConciergeMobile.getInstance().getDatabaseHelper().clearNotificationsDB();
            notificationList.clear();
            notificationsAdapter.notifyDataSetChanged();
            showNoNotificationsMsg();
        } else {
            // Every item other than clear, including the up arrow, comes here.
            if (Helper.isActivityLastInStack(this)) {
                Intent dashboardIntent = new Intent(this, DashboardActivity.class);
                startActivity(dashboardIntent);
                finish();
            } else {
                onBackPressed();
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        notificationList = ConciergeMobile.getInstance().getDatabaseHelper().fetchNotificationsFromDB(notificationList);

        // A null or empty result shows the empty message. Otherwise the loading and error
        // containers are hidden before the adapter is told to redraw.
        if (notificationList == null || notificationList.isEmpty()) {
            showNoNotificationsMsg();
        } else {
            loadingContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
            // The list may have been hidden by an earlier empty message.
            notificationsRecyclerList.setVisibility(View.VISIBLE);
            notificationsAdapter.notifyDataSetChanged();
        }

    }
}

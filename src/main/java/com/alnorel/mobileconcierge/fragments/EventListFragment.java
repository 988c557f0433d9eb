/*
 * Shows the nearby events for one Module passed in the fragment arguments. Once the activity is
 * created, onActivityCreated binds the views, sets up the RecyclerView and starts a FindEvents
 * task. The task's URL is built from the stored organisation latitude and longitude and the
 * module's flag, and the module's name goes with it. The task shows the loading panel, downloads
 * and parses JSON on a worker thread, then shows the list, a "no events" panel, or a connection
 * error with a retry button that reruns the same request. The view fields are shared with the
 * task's UI-thread callbacks, so the task can run only after they are bound. Choosing an event is
 * forwarded to the hosting activity.
 */
package com.alnorel.mobileconcierge.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.activities.NearByEventsActivity;
import com.alnorel.mobileconcierge.adapters.EventRecyclerCardAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.EventChooseListener;
import com.alnorel.mobileconcierge.model.Events;
import com.alnorel.mobileconcierge.model.Module;
import com.alnorel.mobileconcierge.network.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends Fragment implements EventChooseListener {

    /**
     * Bundle key for the Module argument, written by newInstance and read back in
     * onActivityCreated.
     */
    private static final String ARG_MODULE = "arg_destination";
    /**
     * These view fields stay null until onActivityCreated binds them, and they remain null if the
     * Module argument is missing.
     */
    private RecyclerView mRecyclerView;
    private LinearLayout loadingContainer;
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private ImageView errorImage;
    private FloatingActionButton retry;

    /**
     * Android recreates fragments through this no-argument constructor, so all input has to go
     * through the arguments Bundle set in newInstance.
     */
    public EventListFragment() {
    }

    /**
     * The Module is stored as a Parcelable under ARG_MODULE so it is restored with the fragment.
     * Without it, onActivityCreated leaves the list unset and starts no request.
     */
    public static EventListFragment newInstance(Module module) {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODULE, module);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // getView() is the view inflated by onCreateView, which runs before this callback.
        if (getView() != null) {
            if (getArguments() != null && getArguments().getParcelable(ARG_MODULE) != null) {

                final Module module = getArguments().getParcelable(ARG_MODULE);

                mRecyclerView = getView().findViewById(R.id.recycler_list_view);
                loadingContainer = getView().findViewById(R.id.loading_container);
                errorContainer = getView().findViewById(R.id.error_container);
                errorMessage = getView().findViewById(R.id.error_message);
                errorImage = getView().findViewById(R.id.error_icon);
                retry = getView().findViewById(R.id.retry);
                mRecyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setHasFixedSize(true);
                // Keeps up to 20 off-screen item views ready so scrolling back to them needs no
                // rebinding.
                mRecyclerView.setItemViewCacheSize(20);
                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                // Scroll gestures are not handed on to a nested-scrolling parent.
                mRecyclerView.setNestedScrollingEnabled(false);
                // Captured as final so the retry listener can read the same preferences. Missing
                // coordinates default to 0, which gives a request for latitude 0 and longitude 0.
                final SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();

                if (module != null) {
                    // The first parameter is the request URL and the second is the module name,
                    // which loadEvents stamps on each event as its type.
                    new FindEvents(getActivity()).execute(
                            UrlBuilder.getNearByEventsAPIUrl(prefs.getFloat(GlobalVar.ORG_LATITUDE, 0), prefs.getFloat(GlobalVar.ORG_LONGITUDE, 0), module.getFlag()),
                            module.getName());

                    // Each click reads the coordinates again and starts a new task, so values
                    // changed since the first load are used.
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new FindEvents(getActivity()).execute(UrlBuilder.getNearByEventsAPIUrl(prefs.getFloat(GlobalVar.ORG_LATITUDE, 0), prefs.getFloat(GlobalVar.ORG_LONGITUDE, 0), module.getFlag()),
                                    module.getName());
                        }
                    });
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list_fragment, container, false);
    }

    /**
     * The adapter calls this because showEvents passes this fragment to it as its listener. Null
     * events are ignored, and a host activity that is not a NearByEventsActivity causes a
     * ClassCastException.
     */
    @Override
    public void eventSelected(Events event) {
        if (event != null) {
            ((NearByEventsActivity) getActivity()).eventsSelected(event);
        }
    }

    /**
     * An inner class, so its callbacks reach the fragment's view fields and isAdded() directly.
     */
    private class FindEvents extends AsyncTask<String, String, List<Events>> {

        Context context;

        FindEvents(Context context) {
            this.context = context;
        }


        /**
         * Runs on the UI thread before the background work starts, and clears any earlier error
         * panel so a retry shows the spinner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            errorContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread, so it only does network and parsing and touches no views.
         */
        @Override
        protected List<Events> doInBackground(String... url) {
            return loadEvents(url);
        }

        /**
         * Back on the UI thread, with whatever loadEvents returned.
         */
        @Override
        protected void onPostExecute(List<Events> events) {
            showEvents(events);
        }

        /**
         * Returns null only when the download returns null or throws, or its body is not JSON,
         * such as an error page. Otherwise it returns a list.
         * The list is empty when "events" is missing. It holds the items parsed so far when a
         * later item fails to parse.
         */
        protected List<Events> loadEvents(String... url) {
            List<Events> events = null;
            Gson gson;
            try {
                String jsonText = HttpClient.downloadJsonFromUrl(url[0]);
                if (jsonText != null) {
                    // The list is created only after a non-null body arrives, so null means a
                    // failed download and not an empty result.
                    events = new ArrayList<>();
                } else {
                    return events;
                }
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(jsonText);
                    JSONArray eventArray = jsonObj.getJSONArray("events");
                    for (int i = 0; i < eventArray.length(); i++) {
                        gson = new Gson();
                        Events event = gson.fromJson(eventArray.get(i).toString(), Events.class);
                        // url[1] is the module name passed to execute().
                        event.setEventType(url[1]);
                        events.add(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A null jsonObj means the body itself was not JSON, and this is reported like
                    // a network failure. For example, an HTML body fails in the constructor, null
                    // is returned, and showEvents shows the no-connection panel with retry. A body
                    // of {"items":[]} parses, getJSONArray then throws, and the empty list leads
                    // to the "no events" panel.
                    if (jsonObj == null) {
                        events = null;
                    }
                }
                return events;
            } catch (Exception e) {
                // Other exceptions land here, such as a download failure or a Gson error on an
                // item. The list as it stood is returned: null if the download threw, or the items
                // added so far.
                Log.d("Background Task", e.toString());
            }
            return events;
        }

        /**
         * Does nothing once the fragment is detached, since the task can finish after the user has
         * left and getString would then throw. A null list gives the connection error with retry
         * shown, an empty list gives the "no events" panel with retry hidden, and anything else
         * gets a new adapter.
         */
        protected void showEvents(List<Events> events) {

            if (isAdded()) {
                if (events != null) {
                    if (events.isEmpty() || !isAdded()) {
                        loadingContainer.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.VISIBLE);
                        errorMessage.setText(getString(R.string.no_near_by_events_found));
                        errorImage.setImageResource(R.drawable.no_event);
                        retry.setVisibility(View.GONE);
                    } else if (isAdded()) {
                        // A new adapter is built on every successful load, so a retry replaces the
                        // whole list.
                        EventRecyclerCardAdapter eventRecyclerCardAdapter = new EventRecyclerCardAdapter(getActivity(), events, EventListFragment.this);

                        mRecyclerView.setAdapter(eventRecyclerCardAdapter);
                        loadingContainer.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.GONE);

                    }
                } else {
                    loadingContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorMessage.setText(getString(R.string.no_internet_connection));
                    errorImage.setImageResource(R.drawable.no_net);
                    retry.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}

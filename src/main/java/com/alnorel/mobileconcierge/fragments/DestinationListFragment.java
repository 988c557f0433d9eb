/*
 * Shows a list of nearby destinations for the Module passed in the arguments, fetched page by page
 * from a URL built from stored coordinates and the module's flag. Each request runs a PlacesTask,
 * which downloads the JSON text off the main thread and hands it to a ParserTask. The ParserTask
 * pulls out the destinations and an optional next-page token. A parsed page either creates the
 * list's adapter or is appended to it. The token is kept as the load-more button's tag, so the
 * next click asks for that page. The tasks share the loading, error and load-more views with the
 * fragment, so onActivityCreated must bind them before any task runs.
 */
package com.alnorel.mobileconcierge.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.activities.DestinationGuideActivity;
import com.alnorel.mobileconcierge.adapters.PlacesRecyclerCardAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.DestinationChooseListener;
import com.alnorel.mobileconcierge.model.Destination;
import com.alnorel.mobileconcierge.model.Module;
import com.alnorel.mobileconcierge.network.HttpClient;
import com.alnorel.mobileconcierge.parsers.PlaceJSONParser;

import java.util.List;

import org.json.JSONObject;

public class DestinationListFragment extends Fragment implements DestinationChooseListener{

    /**
     * Bundle key under which newInstance stores the Module and onActivityCreated reads it back.
     */
    private static final String ARG_MODULE="arg_destination";

    private RecyclerView mRecyclerView;
    /**
     * Null until the first non-empty page is parsed. ParserTask uses null to choose between
     * creating the list and appending to it, and retry resets it to null.
     */
    private PlacesRecyclerCardAdapter placesRecyclerCardAdapter;
    private LinearLayout loadingContainer;
    private LinearLayout errorContainer;
    /**
     * Holds the next-page token as its tag and is visible only while the last parsed page had one.
     */
    private TextView loadMoreButton;

    public DestinationListFragment() {
    }

    /**
     * The module travels in the arguments Bundle rather than a field, so onActivityCreated can
     * read it. With a null module that method binds nothing and starts no request.
     */
    public static DestinationListFragment newInstance(Module module) {
        DestinationListFragment fragment=new DestinationListFragment();
        Bundle args=new Bundle();
        args.putParcelable(ARG_MODULE,module);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void destinationSelected(Destination destination) {
        // Passes a tapped destination on to the host, which must be a DestinationGuideActivity
        // because of the cast. Null selections are ignored.
        if (destination!=null)
        ((DestinationGuideActivity)getActivity()).destinationSelected(destination);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only when the view exists and a module was passed. Otherwise no views are
        // bound and no request starts.
        if (getView()!=null)
            if (getArguments()!=null)
                if (getArguments().getParcelable(ARG_MODULE)!=null){
                    final Module module = getArguments().getParcelable(ARG_MODULE);
                    this.mRecyclerView= getView().findViewById(R.id.recycler_list_view);
                    this.loadingContainer= getView().findViewById(R.id.loading_container);
                    this.errorContainer= getView().findViewById(R.id.error_container);
                    FloatingActionButton retryButton = getView().findViewById(R.id.retry);
                    this.loadMoreButton= getView().findViewById(R.id.load_more);
                    this.loadMoreButton.setTextColor(Color.parseColor(Helper.getThemeColor()));
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setItemViewCacheSize(20);
                    mRecyclerView.setDrawingCacheEnabled(true);
                    mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                    mRecyclerView.setNestedScrollingEnabled(false);


                    SharedPreferences sharedPreferences= ConciergeMobile.getInstance().getSharedPreference();
                    // The coordinates are stored as floats and widened to double. The literals are
                    // used only when no value has been stored.
                    final double latitude=sharedPreferences.getFloat(GlobalVar.ORG_LATITUDE,28.6544F);
                    final double longitude=sharedPreferences.getFloat(GlobalVar.ORG_LONGITUDE,77.3437F);

                    if (module!=null) {
                        // First page: loadMore is false, so the loading view replaces the error
                        // view. The module name goes in as a second parameter, but doInBackground
                        // reads only the first, the URL.
                        new PlacesTask(false).execute(UrlBuilder.getNearbyLocationURL(latitude,longitude,module.getFlag().toLowerCase()),module.getName());
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry repeats the first-page request with the same coordinates
                                // and flag. Its answer starts a new list, so rows already shown
                                // are not added twice.
                                placesRecyclerCardAdapter=null;
                                new PlacesTask(false).execute(UrlBuilder.getNearbyLocationURL(latitude,longitude,module.getFlag().toLowerCase()),module.getName());
                            }
                        });
                        this.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The extra URL argument is the token that the last parsed page
                                // stored in the button's tag. loadMore true keeps the current list
                                // and views as they are instead of showing the loading view.
                                new PlacesTask(true).execute(UrlBuilder.getNearbyLocationURL(latitude,longitude,module.getFlag().toLowerCase(),view.getTag().toString()),module.getName());
                            }
                        });
                    }
                }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.list_fragment,container,false);
    }

    /**
     * Downloads the text for one URL in the background. jsonText stays null when the download
     * throws.
     */
    private class PlacesTask extends AsyncTask<String,Integer,String> {
        String jsonText=null;
        boolean loadMore;

        PlacesTask(boolean loadMore) {
            this.loadMore=loadMore;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception is logged and swallowed, so a failed download reaches onPostExecute as
            // null.
            try {
                this.jsonText= HttpClient.downloadJsonFromUrl(strings[0]);
            } catch (Exception e) {
                Log.d("Background Task",e.toString());
            }
            return jsonText;
        }

        @Override
        protected void onPostExecute(String s) {

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            if (s!=null) {
                parserTask.execute(s);
            }else {
                // A null download shows the error view and its retry button, for first pages and
                // load-more pages alike.
                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Only a first-page request swaps the error view for the loading view. A load-more
            // request leaves the shown list alone.
            if (!loadMore) {
                errorContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns the downloaded text into a pair: first is the next-page token, or null when the JSON
     * has none; second is the destination list.
     */
    private class ParserTask extends AsyncTask<String,Integer, Pair<String,List<Destination>>> {
        JSONObject json;

        @Override
        protected Pair<String,List<Destination>> doInBackground(String... strings) {
            String nextPageToken=null;
            List<Destination> destinations=null;
            // On a parse failure whatever was read before the exception is kept and the rest stays
            // null. A pair is still returned, so onPostExecute never gets null itself.
            try{
                json=new JSONObject(strings[0]);
                if (json.has("next_page_token"))
                    nextPageToken=json.getString("next_page_token");
                destinations=PlaceJSONParser.parseDestinationList(json);
            }catch (Exception e){
                Log.d("Exception",e.toString());
            }
            return new Pair<String, List<Destination>>(nextPageToken,destinations);

         }

        @Override
        protected void onPostExecute(final Pair<String,List<Destination>> result) {
            // Both status views are hidden before the result is checked. An empty or failed parse
            // therefore adds no rows, shows no error and leaves the load-more button as it was.
            loadingContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
            if (result.second!=null && !result.second.isEmpty()){
                // The first successful page creates the adapter. Later pages are appended, so
                // earlier rows are kept. A page that comes after the fragment left its activity
                // is dropped.
                if (placesRecyclerCardAdapter==null) {
                    placesRecyclerCardAdapter=new PlacesRecyclerCardAdapter(getActivity(), result.second, DestinationListFragment.this);
                    mRecyclerView.setAdapter(placesRecyclerCardAdapter);
                }else if (getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Destination destination:result.second)
                                placesRecyclerCardAdapter.addDestinationToList(destination);
                        }
                    });
                }
                // The button is shown only when the page carried a token and the view still
                // exists. For example, a page with token T sets tag T, so the next click asks for
                // page T.
                if (result.first!=null && getView()!=null){
                    loadMoreButton.setTag(result.first);
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
                else loadMoreButton.setVisibility(View.GONE);
            }
        }
    }
}

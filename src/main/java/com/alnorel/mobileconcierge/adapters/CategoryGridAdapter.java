/*
 * Shows the dashboard's modules as a grid of cards and opens the matching screen when one is
 * tapped. The layout is chosen by dashboardType: "ICON" gives icon tiles, and any other value
 * gives the picture layout, which "IMAGE" also sizes and overlays. Each bind first shows a bitmap
 * cached on disk under the module's flag, then loads the image with Picasso and saves the result
 * again on a background thread. A tap is switched on the module's flag: some flags start an
 * activity at once, others first fetch JSON with Volley behind a blocking dialog and hand the body
 * to the activity through sendIntent. getItemCount also keeps the list in step with the login
 * state, hiding the FEEDBACK module while logged out and restoring it later.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.activities.CabBookingActivity;
import com.alnorel.mobileconcierge.activities.ChatActivity;
import com.alnorel.mobileconcierge.activities.ConventionActivity;
import com.alnorel.mobileconcierge.activities.DestinationCategoryActivity;
import com.alnorel.mobileconcierge.activities.FeedbackTabActivity;
import com.alnorel.mobileconcierge.activities.GymDetailActivity;
import com.alnorel.mobileconcierge.activities.HotelInfoActivity;
import com.alnorel.mobileconcierge.activities.MeetingRoomActivity;
import com.alnorel.mobileconcierge.activities.NearByEventsCategoryActivity;
import com.alnorel.mobileconcierge.activities.OffersPromotionsActivity;
import com.alnorel.mobileconcierge.activities.RestaurantSelectionActivity;
import com.alnorel.mobileconcierge.activities.RoomInfoActivity;
import com.alnorel.mobileconcierge.activities.RoomServicesActivity;
import com.alnorel.mobileconcierge.activities.SpaBookingActivity;
import com.alnorel.mobileconcierge.activities.WeatherActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Module;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.ViewHolder>
{
    /**
     * The caller's list itself is held, not a copy, and getItemCount removes and appends the
     * FEEDBACK entry in it, so the caller sees those changes.
     */
    private List<Module> modules;
    /**
     * "ICON" picks the iconic item layout and icon loading; any other value uses the realistic
     * layout, and only "IMAGE" makes ViewHolder look up the overlay and card container.
     */
    private String dashboardType;
    private Context context;
    /**
     * The FEEDBACK module taken out of the list while no user is logged in; it stays null until
     * the first removal and is kept so it can be added back after login.
     */
    private Module feedbackModule;
    /**
     * Read once in the constructor; the first value sizes icons and the second sizes picture
     * cards, both in onBindViewHolder and in ViewHolder.
     */
    private Pair<Integer, Integer> screenDimenPair;

    public CategoryGridAdapter(Context context, List<Module> modules, String dashboardType)
    {
        this.context = context;
        this.modules = modules;
        this.dashboardType = dashboardType;
        screenDimenPair = Helper.getScreenDimensions();
    }

    /**
     * Shows a progress dialog, sends a GET to url and, on success, passes the body to sendIntent
     * with the flag and title. On failure it shows the server's message or a connection toast.
     * Only the listeners close the dialog, since the user cannot cancel it.
     */
    private void downloadContentVolley(final Class<?> activityClass, final String flag, String url, final String moduleTitle)
    {
        final SimpleArcDialog dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        // The spinner takes the organisation colour saved in shared preferences, with "#000000"
        // used when none is saved.
        configuration.setColors(new int[]{Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"))});
        configuration.setText(context.getString(R.string.please_wait));
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (response != null)
                {
                    try
                    {
                        Logger.logDebugInfo("RequestResponse", response);
                        // The dialog is closed before the next activity is started, so it does not
                        // stay over this screen.
                        dialog.dismiss();
                        sendIntent(activityClass, flag, response, moduleTitle);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Logger.logErrorException("ERROR", "error => " + error.toString());
                dialog.dismiss();
                // An error body is decoded as UTF-8 and parsed as RequestResponse JSON, and its
                // message is shown. A body that parses but has no message shows no toast. With no
                // network response a connection toast is shown, and any parse failure is only
                // logged.
                try
                {if(error.networkResponse != null)
                {
                    String msg = null;
                    try
                    {
                        msg = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (msg != null)
                    {
                        RequestResponse requestResponse = new Gson().fromJson(msg, RequestResponse.class);
                        if (requestResponse != null && requestResponse.getMessage() != null)
                            TastyToast.makeText(context, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                    }else
                        TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }else
                    TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }catch(Exception e)
                {
                    Logger.logErrorException("RequestResponse", e.getMessage());
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                // Every request carries the organisation token; the user token is added only for
                // the OFFERS flag.
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                if (flag.equals("OFFERS"))
                    params.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return params;
            }
        };
        // Volley's default timeout and a negative retry count: Volley sends the request once and
        // never retries it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes onto the app-wide queue; Volley delivers both listeners on the main thread, where
        // the dialog and toasts can be touched.
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Starts clazz with the flag, title and raw JSON as extras. A null or empty body shows a toast
     * instead of opening a screen with no data.
     */
    private void sendIntent(Class<?> clazz, String flag, String response, String moduleTitle)
    {
        if (response != null && !response.isEmpty())
        {
            Intent intent = new Intent(context, clazz);
            intent.putExtra(GlobalVar.MODULE_KEY, flag);
            intent.putExtra("module_title", moduleTitle);
            intent.putExtra(GlobalVar.MODULE_JSON_KEY, response);
            context.startActivity(intent);
        } else
            TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_LONG, TastyToast.CONFUSING);
    }

    /**
     * Has a side effect: RecyclerView calls this often, so each call syncs the list with the login
     * flag. Example: logged out with [SPA, FEEDBACK], FEEDBACK is stored and removed and 1 is
     * returned; after login it is appended at the end and 2 is returned. Matching uses Module's
     * equals against a Module built from "FEEDBACK".
     */
    @Override
    public int getItemCount()
    {
        if (!Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN))
        {
            if (modules.contains(new Module("FEEDBACK")))
            {
                feedbackModule = modules.get(modules.indexOf(new Module("FEEDBACK")));
                modules.remove(new Module("FEEDBACK"));
            }
        }
        else if (feedbackModule != null)
        {
            if (!modules.contains(feedbackModule))
                modules.add(feedbackModule);
        }

        return modules.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        if (dashboardType.equals("ICON"))
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_grid_item_iconic, parent, false);
        else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_grid_item_realistic, parent, false);

        return new ViewHolder(view, dashboardType, screenDimenPair);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Binding any CAB module records in preferences that cab booking is offered; nothing here
        // sets it back to false.
        if (modules.get(position).getFlag().equals("CAB"))
            ConciergeMobile.getInstance()
                    .getSharedPreference()
                    .edit().putBoolean(GlobalVar.ORG_CAB_BOOKING, true).apply();

        // check if the image has been cached
        Bitmap bitmap = Helper.loadImageFromStorage(modules.get(holder.getAdapterPosition()).getFlag());
        // The saved bitmap is shown at once, and the Picasso load below still runs and replaces
        // it.
        if (bitmap != null)
            holder.imgThumbnail.setImageBitmap(bitmap);

        // load image into ImageView; the flag is taken now, as the holder may show another
        // module by the time the bitmap is saved
        final String flag = modules.get(position).getFlag();
        // Saves each loaded bitmap to storage on a new thread, under the flag captured above, so
        // later binds find it. It posts the display onto the image view's queue and, for "IMAGE",
        // reveals the dark overlay. Failure and preparation callbacks do nothing.
        final Target target = new Target()
        {
            @Override
            public void onBitmapLoaded(final Bitmap loadedBitmap, Picasso.LoadedFrom from)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Helper.saveToInternalStorage(flag, loadedBitmap);
                    }
                }).start();
                holder.imgThumbnail.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        holder.imgThumbnail.setImageBitmap(loadedBitmap);
                    }
                });
                if (dashboardType.equals("IMAGE"))
                    holder.overlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable)
            {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable)
            {

            }
        };

        // A load still running for the module this holder showed before is cancelled.
        ConciergeMobile.getInstance().getPicasso().cancelRequest((Target) holder.imgThumbnail.getTag());
        // A width of 0 lets Picasso keep the aspect ratio from the height alone; for example, a
        // first dimension of 1080 gives icons 180 px high.
        if (dashboardType.equals("ICON"))
        {
            ConciergeMobile.getInstance().getPicasso()
                    .load(modules.get(position).getIcon())
                    .placeholder(R.drawable.placeholder_icon)
                    .error(R.drawable.placeholder_icon)
                    .resize(0, screenDimenPair.first / 6)
                    .into(target);
            holder.module.setText(modules.get(position).getName());
        }
        else
        {
            Picasso picassoInstance = ConciergeMobile.getInstance().getPicasso();
            // Modules without an image URL fall back to their icon URL.
            String url = modules.get(position).getImage() != null ? modules.get(position).getImage()
                    : modules.get(position).getIcon();

            picassoInstance.load(url)
                    .placeholder(R.drawable.placeholder_icon)
                    .resize(0, (int) (screenDimenPair.second / 4.5))
                    .error(R.drawable.placeholder_icon)
                    .into(target);

            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.container.getLayoutParams();
            // Items at odd positions (1, 3, 5, ...) get a start margin of dimen2.
            if (position % 2 != 0)
                layoutParams.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen2));
            holder.module.setText(Helper.toCamelCase(modules.get(position).getName()));
            holder.container.setLayoutParams(layoutParams);
        }
        // Stores the target so the next bind of this holder can cancel its load. It also keeps a
        // strong reference, since Picasso holds targets only weakly and would otherwise drop the
        // callback.
        holder.imgThumbnail.setTag(target);
        // Replaced on every bind. The position argument comes from the holder at click time, while
        // the titles below are read through holder.getAdapterPosition().
        holder.setClickListener(new ItemClickListener()
        {
            @Override
            public void onClick(View view, final int position, boolean isLongClick)
            {
                Intent intent;
                String url;
                Class<?> intentClass;
                // HOTEL_INFORMATION, CAB, ROOM_SERVICE, WEATHER and CHAT open their screen with
                // only the title. The other listed flags fetch their data first through
                // downloadContentVolley, and unknown flags do nothing.
                switch (modules.get(position).getFlag())
                {
                    case "HOTEL_INFORMATION":
                        intent = new Intent(context, HotelInfoActivity.class);
                        intent.putExtra("module_title", modules.get(holder.getAdapterPosition()).getName());
                        context.startActivity(intent);
                        break;

                    case "ROOM_INFORMATION":
                        intentClass = RoomInfoActivity.class;
                        url = UrlBuilder.getRoomsInfoUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "CAB":
                        intent = new Intent(context, CabBookingActivity.class);
                        intent.putExtra("module_title", modules.get(holder.getAdapterPosition()).getName());
                        context.startActivity(intent);
                        break;

                    case "ROOM_SERVICE":
                        intent = new Intent(context, RoomServicesActivity.class);
                        intent.putExtra("module_title", modules.get(holder.getAdapterPosition()).getName());
                        context.startActivity(intent);
                        break;

                    case "CONFERENCE":
                        intentClass = MeetingRoomActivity.class;
                        url = UrlBuilder.getHotelConferenceRoomsEventsUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "ORDER":
                        intentClass = RestaurantSelectionActivity.class;
                        // ORDER and TABLE open the same activity; the lowercased flag picks the
                        // restaurant list on the server, and the flag extra tells the activity
                        // which mode it is in.
                        url = UrlBuilder.getRestaurantsUrl(context, "ORDER".toLowerCase());
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "TABLE":
                        intentClass = RestaurantSelectionActivity.class;
                        url = UrlBuilder.getRestaurantsUrl(context, "TABLE".toLowerCase());
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "DESTINATION":
                        intentClass = DestinationCategoryActivity.class;
                        url = UrlBuilder.getDestinationGuideModuleUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "SPA":
                        intentClass = SpaBookingActivity.class;
                        url = UrlBuilder.getHotelSpaInfoUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "WEATHER":
                        intent = new Intent(context, WeatherActivity.class);
                        intent.putExtra("module_title", modules.get(holder.getAdapterPosition()).getName());
                        context.startActivity(intent);
                        break;

                    case "EVENTS":
                        intentClass = NearByEventsCategoryActivity.class;
                        url = UrlBuilder.getNearByEventsModulesUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "GYM":
                        intentClass = GymDetailActivity.class;
                        url = UrlBuilder.getHotelGymInfoUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    // This is the one flag for which getHeaders also sends the user's token.
                    case "OFFERS":
                        intentClass = OffersPromotionsActivity.class;
                        url = UrlBuilder.getHotelOffersUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    // Only reachable while logged in, because getItemCount takes FEEDBACK out of
                    // the list otherwise.
                    case "FEEDBACK":
                        intentClass = FeedbackTabActivity.class;
                        url = UrlBuilder.getHotelFeedbackUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "CONVENTION":
                        intentClass = ConventionActivity.class;
                        url = UrlBuilder.getConventionsUrl(context);
                        downloadContentVolley(intentClass, modules.get(position).getFlag(), url, modules.get(holder.getAdapterPosition()).getName());
                        break;

                    case "CHAT":
                        intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("module_title", modules.get(holder.getAdapterPosition()).getName());
                        context.startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Holds the views of one grid cell and forwards clicks on the whole item to the listener set
     * at each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView imgThumbnail;
        private TextView module;
        private View overlay;
        private ItemClickListener clickListener;
        private CardView container;

        /**
         * Only for "IMAGE" are the overlay and card container looked up; for other types both stay
         * null.
         */
        ViewHolder(View itemView, final String dashboardType, final Pair<Integer, Integer> screenPair)
        {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.categoryImage);
            module = itemView.findViewById(R.id.categoryName);

            if (dashboardType.equals("IMAGE") )
            {
                overlay = itemView.findViewById(R.id.black_overlay);
                container = itemView.findViewById(R.id.card_container);
                // The card height, second / 4.5, is the same value used to resize the image in
                // onBindViewHolder, so the picture fills the card.
                container.setLayoutParams(new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.WRAP_CONTENT, (int)(screenPair.second / 4.5)));
                module.setTypeface(Helper.getTypeface("fonts/kaushanscriptregular.ttf"));
            }
            itemView.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener clickListener)
        {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view)
        {
            // Passes the holder's current adapter position and always reports a plain click, never
            // a long click.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}

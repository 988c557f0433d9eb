/*
 * Shows housekeeping services as rows with an icon, a name, a checkbox and a scheduled time. The
 * user's choices are written straight onto the RoomService objects as a checked flag and a service
 * time. Tapping a row, or its checkbox, which forwards the tap to the row, toggles it. An
 * unchecked row becomes checked and, 300 ms later, a dialog asks "now" or "later". "Later" opens a
 * time picker that cannot go before the current time. Cancelling either dialog unchecks the row
 * and hides its time. The context must be a HouseKeepingActivity, because the picker is shown
 * through its fragment manager.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.HouseKeepingActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.RoomService;
import com.alnorel.mobileconcierge.widgets.SmoothCheckBox;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.Calendar;
import java.util.List;

public class HouseKeepingListAdapter extends RecyclerView.Adapter<HouseKeepingListAdapter.ViewHolder> implements TimePickerDialog.OnTimeSetListener {
    private List<RoomService> roomServices;
    private Context context;
    /**
     * Read once in the constructor; first is used as the row width and the basis for the icon
     * height, second divided by 6 as the row height.
     */
    private Pair<Integer, Integer> screenDimenPair;

    public HouseKeepingListAdapter(Context context, List<RoomService> roomServices) {
        this.context = context;
        this.roomServices = roomServices;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.housekeeping_list_item, viewGroup, false);
        return new ViewHolder(view, context, screenDimenPair);
    }

    /**
     * With shouldShow true, the box is checked (animated) only if it is not already checked, and
     * the time container is shown. With false, the box is unchecked and the container hidden.
     */
    private void setTimeForItem(ViewHolder holder, boolean shouldShow) {
        if (shouldShow) {
            if (!holder.serviceCheckBox.isChecked())
                holder.serviceCheckBox.setChecked(true, true);
            ((View) holder.serviceTime.getParent()).setVisibility(View.VISIBLE);
        } else {
            holder.serviceCheckBox.setChecked(false, true);
            ((View) holder.serviceTime.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.serviceName.setText(roomServices.get(position).getRoomService());

        // Mirrors every checkbox change into the model at the holder's current adapter position.
        // It is attached before the setChecked call below.
        holder.serviceCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                roomServices.get(holder.getAdapterPosition()).setChecked(isChecked);
            }
        });
        // Routes checkbox taps to the row's click handler so both paths run the same toggle logic.
        holder.serviceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.itemView.performClick();
            }
        });

        // Icon height is one sixth of the first screen dimension; a width of 0 lets Picasso keep
        // the image's aspect ratio.
        ConciergeMobile.getInstance().getPicasso().load(roomServices.get(position).getServiceIcon())
                .placeholder(R.drawable.placeholder_icon).error(R.drawable.placeholder_icon)
                .resize(0, screenDimenPair.first / 6).into(holder.serviceIcon);
        holder.serviceCheckBox.setChecked(roomServices.get(position).isChecked());

        // The service name is set in bold inside the HTML question text.
        Spanned title = Html.fromHtml(context.getString(R.string.when_do_you_want_to_scedule) + " <b>" + roomServices.get(holder.getAdapterPosition()).getRoomService() + "</b> " + context.getString(R.string.service) + " ?");
        // The builder is created per bind and captured by the row click listener, which shows it
        // later. The positive button means "now" and the negative "later", both in the theme
        // color.
        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).typeface("montserratmedium.otf", "montserratlight.otf").title(context.getString(R.string.schedule).toUpperCase()).titleGravity(GravityEnum.CENTER)
                .content(title).positiveText(R.string.now).negativeText(R.string.later).positiveColor(Color.parseColor(Helper.getThemeColor())).negativeColor(Color.parseColor(Helper.getThemeColor())).cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setTimeForItem(holder, false);
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This uppercased now string is the value HistoryServiceListAdapter later
                        // swaps for its extraParam.
                        String val = context.getString(R.string.now).toUpperCase();
                        roomServices.get(holder.getAdapterPosition()).setServiceTime(val);
                        holder.serviceTime.setText(val);
                        ((View) holder.serviceTime.getParent()).setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        holder.serviceTime.setTag(holder.getAdapterPosition());
                        dialog.dismiss();
                        final Calendar calendar = Calendar.getInstance();
                        // The picker opens at the current hour and minute in 12-hour mode, since
                        // the last argument turns 24-hour mode off.
                        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(null, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                        // The minimum is built from the 12-hour HOUR field and then marked AM or
                        // PM, e.g. 14:05 gives hour 2 marked PM, so times before now cannot be
                        // picked.
                        Timepoint timepoint = new Timepoint(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));

                        if (calendar.get(Calendar.AM_PM) == Calendar.PM)
                            timepoint.setPM();
                        else
                            timepoint.setAM();
                        timePickerDialog.setMinTime(timepoint);
                        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
                        // Keeps the picker open when the activity pauses.
                        timePickerDialog.dismissOnPause(false);
                        timePickerDialog.setAccentColor(Color.parseColor(Helper.getThemeColor()));
                        timePickerDialog.show(((HouseKeepingActivity) context)
                                .getFragmentManager(), "SelectTimeDialog");

                        // Stores the later_at string plus the formatted time on the model, then
                        // makes sure the row is checked and its time visible.
                        timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog timePickerDialog1, int hourOfDay, int minute, int second) {
                                holder.serviceTime.setText(context.getString(R.string.later_at) + " " + Helper.changeTimeFormatToDisplay(hourOfDay, minute));
                                roomServices.get(holder.getAdapterPosition()).setServiceTime(holder.serviceTime.getText().toString());
                                setTimeForItem(holder, true);
                            }
                        });

                        // Cancelling the picker reverts the row to unchecked with no visible time.
                        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                setTimeForItem(holder, false);
                            }
                        });
                    }
                }).btnStackedGravity(GravityEnum.END);

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(final View view, int position, boolean isLongPress) {
                // position is the holder's adapter position at click time. A checked row loses its
                // service time and is unchecked. An unchecked row is checked first, and the
                // schedule dialog opens 300 ms later on the clicked view.
                if (roomServices.get(position).isChecked()) {
                    roomServices.get(position).setServiceTime(null);
                    holder.serviceCheckBox.setChecked(false, true);
                    ((View) holder.serviceTime.getParent()).setVisibility(View.GONE);
                } else {
                    holder.serviceCheckBox.setChecked(true, true);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogBuilder.show();
                        }
                    }, 300);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return roomServices.size();
    }

    /**
     * Row clicks go to the ItemClickListener set on each bind, always with isLongPress false.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView serviceIcon;
        private TextView serviceName, serviceTime;
        private SmoothCheckBox serviceCheckBox;
        private ItemClickListener clickListener;


        private ViewHolder(View itemView, Context context, Pair<Integer, Integer> screenDimenPair) {
            super(itemView);
            serviceIcon = itemView.findViewById(R.id.serviceIcon);
            serviceName = itemView.findViewById(R.id.serviceName);
            serviceTime = itemView.findViewById(R.id.serviceTime);
            serviceCheckBox = itemView.findViewById(R.id.serviceCheckBox);
            itemView.setOnClickListener(this);
            // Fixed row size: full first dimension wide and one sixth of the second dimension
            // tall, with a top margin from dimen14.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenDimenPair.first, screenDimenPair.second / 6);
            params.topMargin = (int) context.getResources().getDimension(R.dimen.dimen14);
            itemView.setLayoutParams(params);
        }

        private void setClickListener(ItemClickListener itemClickListener) {
            clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
    }
}

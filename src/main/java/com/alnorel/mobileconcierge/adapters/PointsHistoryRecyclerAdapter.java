/*
 * Renders a loyalty points history in which date headers, stored as plain strings, sit between
 * History entries. Each entry is drawn with one of four row layouts. getItemViewType maps an entry
 * to a layout code by its type, ignoring case; onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder switches on the holder's view type to fill it. Row text is built from the
 * entry and from the tiers list, which is searched with indexOf on a Tier built from an id, so
 * every referenced id must be present. Unknown types get a blank view and are not filled.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.History;
import com.alnorel.mobileconcierge.model.Tier;

import java.util.List;

public class PointsHistoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. They
     * must stay distinct from each other and from -1.
     */
    private static final int LOYALTY_TYPE_JOINED_UPGRADE = 2;
    private static final int LOYALTY_TYPE_ADD_REMOVE_REDEEM = 3;
    private static final int LOYALTY_TYPE_RETAIN_DOWNGRADE = 4;
    private static final int DATE = 1;
    /**
     * Mixed list: String entries become date rows, History entries become event rows, and any
     * other object gets a blank row.
     */
    private List<Object> dataSet;
    private Context context;
    /**
     * Searched by id while binding; the RETAIN branch also treats the last element as the top
     * tier.
     */
    private List<Tier> tiers;

    public PointsHistoryRecyclerAdapter(Context context, List<Object> dataSet, List<Tier> tiers) {
        this.context = context;
        this.dataSet = dataSet;
        this.tiers = tiers;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Strings are date headers shown as they are. The switch on the history type ignores
        // case, as onBindViewHolder does, and throws on a null type.
        if (dataSet.get(position) instanceof String)
            return DATE;
        else if (dataSet.get(position) instanceof History) {
            switch (((History) dataSet.get(position)).getType().toUpperCase()) {
                case "JOINED":
                case "UPGRADE":
                    return LOYALTY_TYPE_JOINED_UPGRADE;
                case "ADD":
                case "REDEEM":
                case "REMOVE":
                    return LOYALTY_TYPE_ADD_REMOVE_REDEEM;
                case "DOWNGRADE":
                case "RETAIN":
                    return LOYALTY_TYPE_RETAIN_DOWNGRADE;
            }
        }
        // Any other object or type falls through to -1, and onCreateViewHolder gives it an empty
        // row.
        return -1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's type rather than inspecting the item, so each cast below
        // matches the holder inflated for that type.
        switch (holder.getItemViewType()) {
            case DATE:
                ((DateHolder) holder).dateView.setText(dataSet.get(position).toString());
                break;
            case LOYALTY_TYPE_JOINED_UPGRADE:
                UpgradePointsHolder upgradeHolder = (UpgradePointsHolder) holder;
                History historyUpgrade = (History) dataSet.get(position);

                String message = "";

                Tier tier = null;
                // For JOINED and UPGRADE, the entry's tier is the new tier. An id missing from
                // tiers makes indexOf return -1, and get then throws IndexOutOfBoundsException.
                if (historyUpgrade.getType().equalsIgnoreCase("JOINED")) {
                    tier = tiers.get(tiers.indexOf(new Tier(historyUpgrade.getTierId())));
                    message = "Congratulations! You have joined as a " + tier.getTier() + " member.";
                } else if (historyUpgrade.getType().equalsIgnoreCase("UPGRADE")) {
                    tier = tiers.get(tiers.indexOf(new Tier(historyUpgrade.getTierId())));
                    message = "Congratulations! You’re now a " + tier.getTier() + " member.";
                }
                // Both types that map to this view type set tier, so this guard only skips styling
                // when neither matched.
                if(tier != null) {
                    // The card background runs from the tier's dark colour at the top left to its
                    // light colour at the bottom right. Color.parseColor throws
                    // IllegalArgumentException on a string it can't parse.
                    GradientDrawable gradientDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{
                                    Color.parseColor(tier.getTierDarkColor()),
                                    Color.parseColor(tier.getTierLightColor())
                            });

                    gradientDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.dimen5));

                    // The tier's text colour is applied to all three labels of the row.
                    int textColor = Color.parseColor(tier.getTierTextColor());
                    upgradeHolder.actionTierContainer.setBackground(gradientDrawable);
                    upgradeHolder.actionText.setText(message);
                    upgradeHolder.actionTier.setText(tier.getTier());
                    upgradeHolder.actionTier.setTextColor(textColor);
                    upgradeHolder.actionMember.setTextColor(textColor);
                    upgradeHolder.actionText.setTextColor(textColor);
                }
                break;
            case LOYALTY_TYPE_ADD_REMOVE_REDEEM:
                AddRemovePointsHolder addRemovePointsHolder = (AddRemovePointsHolder) holder;
                History historyAddRemoveRedeem = (History) dataSet.get(position);

                String reason;
                int icon;
                String type = historyAddRemoveRedeem.getType();
                // ADD shows a plus icon, while REDEEM and REMOVE share the minus icon. A reason
                // stored on the entry always wins over the fallback text built here.
                if (type.equalsIgnoreCase("ADD")) {
                    icon = R.drawable.icon_add;
                    reason = historyAddRemoveRedeem.getReason();
                    if(reason == null)
                        reason = "Earned for using " + historyAddRemoveRedeem.getRequestTypeName() + " at hotel.";
                } else {
                    icon = R.drawable.icon_minus;
                    reason = historyAddRemoveRedeem.getReason();
                    if(reason == null) {
                        // A REDEEM with no voucher id and no reason leaves reason null, and
                        // TextView.setText(null) then shows empty text.
                        if (historyAddRemoveRedeem.getType().equalsIgnoreCase("REDEEM")
                                && historyAddRemoveRedeem.getVoucherId() != null)
                            reason = "Deducted for redeeming a voucher.";
                        else if(historyAddRemoveRedeem.getType().equalsIgnoreCase("REMOVE"))
                            reason = "Unknown deduction";
                    }
                }

                addRemovePointsHolder.actionIcon.setBackgroundResource(icon);
                // The number shown is the raw getPoints value, but the plural form is picked from
                // that value cast to int. For 1 point the quantity passed to
                // R.plurals.point_plural is 1.
                String points = historyAddRemoveRedeem.getPoints() + " " +
                        context.getResources().getQuantityString(R.plurals.point_plural, (int)historyAddRemoveRedeem.getPoints());

                addRemovePointsHolder.actionPoints.setText(points);
                addRemovePointsHolder.actionReason.setText(reason);

                break;
            case LOYALTY_TYPE_RETAIN_DOWNGRADE:

                DowngradePointsHolder downgradePointsHolder = (DowngradePointsHolder) holder;
                History historyRetainDowngrade = (History) dataSet.get(position);

                // currentTier is the tier named in the entry, the one the member holds after the event.
                Tier currentTier = tiers.get(tiers.indexOf(new Tier(historyRetainDowngrade.getTierId())));
                // Stays null on the RETAIN path; only the downgrade message needs it.
                Tier expiredTier = null;
                int icon2 = 0;

                String message2 = "";
                // RETAIN has two outcomes. Below the top tier, the message names the next tier up,
                // found by id + 1. At the top tier, found by comparing getNumber with the last
                // element of tiers, the message is replaced by a restored notice. With tiers of
                // ids 1, 2 and 3 and a retain at id 2, the text names tier 3 as the tier not
                // reached.
                if (historyRetainDowngrade.getType()
                        .equalsIgnoreCase("RETAIN")) {


                    icon2 = R.drawable.icon_reset;
                    message2 = "Your " + currentTier.getTier() + " membership has been reset as you could not make it to " +
                            (currentTier.getNumber() == tiers.get((tiers.size() - 1)).getNumber() ?
                                    currentTier.getTier() :
                                    tiers.get(tiers.indexOf(new Tier(currentTier.getId() + 1))).getTier()) + " membership.";
                    if (currentTier.getNumber() == tiers.get((tiers.size() - 1)).getNumber())
                        message2 = "Congratulations, your " + currentTier.getTier() + " membership has been restored.";
                }
                else {
                    // On a downgrade the expired tier is the one just above, with id + 1, so currentTier
                    // must not be the top tier.
                    expiredTier = tiers.get(tiers.indexOf(new Tier(currentTier.getId() + 1)));
                    icon2 = R.drawable.icon_downgrade;
                    message2 = "Sorry, your " + expiredTier.getTier() + " membership has expired. You’re now a " + currentTier.getTier() + " member.";
                }
                // Both branches above set icon2 and message2 before they are shown.
                downgradePointsHolder.actionIcon.setBackgroundResource(icon2);
                downgradePointsHolder.actionText.setText(message2);

                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types, such as the -1 from getItemViewType, get an empty row.
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        switch (viewType) {
            case LOYALTY_TYPE_ADD_REMOVE_REDEEM:
                v = inflater.inflate(R.layout.history_recycler_item_add_remove_points, parent, false);
                viewHolder = new AddRemovePointsHolder(v);
                break;

            case LOYALTY_TYPE_JOINED_UPGRADE:
                v = inflater.inflate(R.layout.history_recycler_item_joined_upgrade, parent, false);
                viewHolder = new UpgradePointsHolder(v);
                break;

            case LOYALTY_TYPE_RETAIN_DOWNGRADE:
                v = inflater.inflate(R.layout.history_recycler_item_retain_downgrade, parent, false);
                viewHolder = new DowngradePointsHolder(v);
                break;

            case DATE:
                v = inflater.inflate(R.layout.history_recycler_item_date, parent, false);
                viewHolder = new DateHolder(v);
                break;
            default:
                // A bare View gives an unknown type an empty row, and onBindViewHolder's default
                // case leaves it untouched.
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
                break;
        }
        return viewHolder;
    }

    /**
     * Holder for ADD, REMOVE and REDEEM rows: the points, the reason, and an icon set as the
     * background.
     */
    private static class AddRemovePointsHolder extends RecyclerView.ViewHolder {
        private TextView actionPoints;
        private TextView actionReason;
        private ImageView actionIcon;

        private AddRemovePointsHolder(View view) {
            super(view);

            actionPoints = view.findViewById(R.id.history_action_points);
            actionReason = view.findViewById(R.id.history_action_reason);
            actionIcon = view.findViewById(R.id.history_action_icon);
        }
    }

    /**
     * Holder for the date header rows, whose text is the string entry itself.
     */
    private static class DateHolder extends RecyclerView.ViewHolder {
        private TextView dateView;

        private DateHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.history_date);
        }
    }

    /**
     * Holder for JOINED and UPGRADE rows. The container takes the tier gradient, and the three
     * labels take the tier text colour.
     */
    private static class UpgradePointsHolder extends RecyclerView.ViewHolder {
        private LinearLayout actionTierContainer;
        private TextView actionTier;
        private TextView actionText;
        private TextView actionMember;

        private UpgradePointsHolder(View view) {
            super(view);

            actionTierContainer = view.findViewById(R.id.history_action_tier_container);
            actionTier = view.findViewById(R.id.history_action_tier);
            actionText = view.findViewById(R.id.history_action_text);
            actionMember = view.findViewById(R.id.history_action_member);
        }
    }

    /**
     * Holder for RETAIN and DOWNGRADE rows: an icon and one message line.
     */
    private static class DowngradePointsHolder extends RecyclerView.ViewHolder {
        private TextView actionText;
        private ImageView actionIcon;

        private DowngradePointsHolder(View view) {
            super(view);

            actionText = view.findViewById(R.id.history_action_text);
            actionIcon = view.findViewById(R.id.history_action_icon);
        }
    }
}

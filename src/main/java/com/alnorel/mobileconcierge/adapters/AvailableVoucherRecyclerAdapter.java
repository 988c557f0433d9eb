/*
 * Shows loyalty vouchers as rows with an image, a description that ends with the validity period,
 * a points cost, an optional expiry date and coloured tier dots. Tapping a row expands or
 * collapses its detail area, and the action button opens a full-screen claim dialog. The user's
 * point balance is read once in the constructor and decides both whether each row's button is
 * enabled and how far the dialog's quantity can rise. The open dialog is kept in a field, so that
 * claimVoucher can lock it, claimEnabledStateDialog can unlock it, and notifyVoucherClaimSuccess
 * can dismiss it and drop the row. The claim itself is handed to the hosting VoucherActivity.
 */
package com.alnorel.mobileconcierge.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.VoucherActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.LoyaltyVouchersFragment;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.LoyaltyVoucher;
import com.alnorel.mobileconcierge.model.Tier;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.TicketView;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class AvailableVoucherRecyclerAdapter extends
        RecyclerView.Adapter<AvailableVoucherRecyclerAdapter.VoucherViewHolder> {

    /**
     * Must be a VoucherActivity: the constructor and claimVoucher both cast it to that type, and
     * the cast throws ClassCastException for any other context.
     */
    private Context context;
    private List<LoyaltyVoucher> vouchers;
    /**
     * Screen width and height, read once. They size every row image to the full width and a
     * quarter of the height plus 100 px.
     */
    private Pair<Integer, Integer> screenDimenPair;
    private LoyaltyVouchersFragment fragment;
    /**
     * Read only at construction and never refreshed here, so the balance shown stays fixed for
     * this adapter's lifetime.
     */
    private long userPoints;
    /**
     * Tier order here sets the order of the dots for vouchers open to all members, and indexOf
     * lookups for tier-limited vouchers search this list.
     */
    private List<Tier> tiers;
    /**
     * Holds the most recently opened claim dialog. Every tap on a claim button replaces it, and
     * closeDialog and claimEnabledStateDialog act only on this one.
     */
    private Dialog dialog;

    public AvailableVoucherRecyclerAdapter(Context context, List<LoyaltyVoucher> vouchers,
                                           LoyaltyVouchersFragment fragment) {
        this.context = context;
        this.vouchers = vouchers;
        this.fragment = fragment;
        this.tiers = ((VoucherActivity)context).getTiers();
        screenDimenPair = Helper.getScreenDimensions();
        // Defaults to 0 when the key is absent, which makes every voucher with a positive cost
        // show as unaffordable.
        userPoints = ConciergeMobile.getInstance().getSharedPreference().getLong(GlobalVar.USER_LOYALTY_POINTS, 0);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final VoucherViewHolder holder, int position) {
        final LoyaltyVoucher voucher = vouchers.get(position);
        // On a 1080 x 1920 screen the image is resized to 1080 x 580, since 1920 / 4 + 100 = 580.
        ConciergeMobile.getInstance().getPicasso().load(voucher.getImage()).
                placeholder(R.drawable.placeholder_image).
                error(R.drawable.placeholder_image).
                resize(screenDimenPair.first, screenDimenPair.second / 4 + 100).into(holder.image);
        holder.name.setText(voucher.getName());
        // A missing final period is added before the validity sentence, so "Free coffee" becomes
        // "Free coffee." while "Free coffee." stays as it is. The day word comes from
        // R.plurals.day_plural, chosen by the validity count.
        String tempDesc = voucher.getDescription();
        if (!tempDesc.endsWith("."))
            tempDesc += ".";
        tempDesc += " Valid for " + voucher.getValidity() + " " +
                context.getResources().getQuantityString(R.plurals.day_plural,
                        voucher.getValidity()) + " after claiming the voucher.";
        holder.description.setText(tempDesc);
        holder.points.setText(String.valueOf(voucher.getPoints()));
        // For a cost of 500 and a balance of 320, the button reads "Need 180" plus the point
        // plural for 180, and it is disabled and dimmed. The difference is cast to int only to
        // pick the plural form.
        if (voucher.getPoints() > userPoints) {
            String temp = "Need " + (voucher.getPoints() - userPoints) + " " +
                    context.getResources().getQuantityString(R.plurals.point_plural,
                            (int)(voucher.getPoints() - userPoints));
            holder.actionButton.setText(temp);
            holder.actionButton.setEnabled(false);
            holder.actionButton.setAlpha(0.2f);
        } else {
            holder.actionButton.setText(context.getString(R.string.claim));
            holder.actionButton.setEnabled(true);
            holder.actionButton.setAlpha(1f);
        }
        // Visibility is set in both branches for the same recycling reason: a row reused from a
        // voucher that had an expiry must hide the field again.
        if (voucher.getExpiry() != null) {
            holder.expiry.setVisibility(View.VISIBLE);
            String tempDate = context.getString(R.string.expires_on) + " " +
                    Helper.getDateInDesiredFormat(voucher.getExpiry(), GlobalVar.UI_DATE_FORMAT);
            holder.expiry.setText(tempDate);
        } else {
            holder.expiry.setVisibility(View.GONE);
        }
        // The tier dots are ovals of size dimen20 with a white dimen2 stroke. Each dot's left
        // margin is dimen10 times its index, so the dots are staggered and overlap. A recycled
        // row's dots are cleared first.
        holder.tierColoredContainer.removeAllViews();
        // Computed once per bind and shared by every dot drawn for this row.
        final int diameter = (int)context.getResources().getDimension(R.dimen.dimen20);
        // The match is exact and case-sensitive. Only "ALL" draws one dot per known tier in this
        // adapter's tier order.
        if (voucher.getAvailability() != null && voucher.getAvailability().equals("ALL")) {
            holder.tierInfo.setText(Html.fromHtml("For <b> all members</b> "));
            for (int x = 0; x < tiers.size(); x++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.dimen10) * x, 0, 0, 0);
                TextView textView = new TextView(context);
                textView.setLayoutParams(layoutParams);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setSize(diameter, diameter);
                gradientDrawable.setStroke((int) context.getResources().getDimension(R.dimen.dimen2), Color.WHITE);
                gradientDrawable.setColor(Color.parseColor(tiers.get(x).getTierDarkColor()));
                textView.setBackground(gradientDrawable);
                holder.tierColoredContainer.addView(textView, x);
            }
        } else if (voucher.getTiers() != null && !voucher.getTiers().isEmpty()) {
            List<String> tempList = Helper.stringToList(voucher.getTiers());
            if (!tempList.isEmpty()) {
                StringBuilder tempMembers = new StringBuilder();
                for (int i = 0; i < tempList.size(); i++) {
                    int tierIndex = tiers.indexOf(new Tier(Integer.parseInt(tempList.get(i))));
                    tempMembers.append(tiers.get(tierIndex).getTier()).append(", ");

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.dimen10) * i, 0, 0, 0);
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(layoutParams);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setSize(diameter, diameter);
                    gradientDrawable.setStroke((int) context.getResources().getDimension(R.dimen.dimen2), Color.WHITE);
                    gradientDrawable.setColor(Color.parseColor(tiers.get(tierIndex).getTierDarkColor()));
                    textView.setBackground(gradientDrawable);
                    holder.tierColoredContainer.addView(textView, i);
                }
                // Drops the trailing ", " left by the loop: names Gold and Platinum build "Gold,
                // Platinum, ", which becomes "Gold, Platinum" and is shown as "For Gold, Platinum
                // members only" with the names in bold.
                tempMembers.replace(tempMembers.length() - 2, tempMembers.length(), "");
                String tempName = "For <b>" + tempMembers + " members</b>  only";
                holder.tierInfo.setText(Html.fromHtml(tempName));
            } else {
                // Cleared so that a recycled row does not show the tier text of a previous
                // voucher.
                holder.tierInfo.setText("");
            }
        } else {
            // Cleared for the same reason when the voucher has neither "ALL" availability nor a
            // tier list.
            holder.tierInfo.setText("");
        }

        // A fresh listener replaces the holder's previous one on every bind. The toggle reads the
        // container's current visibility, not any stored state, and swaps the arrow icon on
        // tierInfo to match.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, final int position, boolean isLongClick) {
                if (holder.expandableContainer != null) {
                    if (holder.expandableContainer.getVisibility() == View.GONE) {
                        Helper.expand(holder.expandableContainer);
                        Drawable up = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_up_black_24dp);
                        holder.tierInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, up, null);
                        // Uses getAdapterPosition rather than the bound position, because removals
                        // after binding can shift where this row now sits.
                        fragment.scrollToPosition(holder.getAdapterPosition());
                    } else {
                        Helper.collapse(holder.expandableContainer);
                        Drawable down = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp);
                        holder.tierInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
                    }
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at tap time for the same reason; it travels with the claim to
                // VoucherActivity and is expected to index the voucher when the row is later
                // removed.
                claimVoucherDialog(vouchers.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public VoucherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.available_voucher_recycler_item, parent, false);
        // The holder gets the adapter's context, which it uses for the action button drawable and
        // the corner dimension.
        return new VoucherViewHolder(view, context);
    }

    /**
     * Caches the row's views once per inflation. A tap anywhere on the row goes to clickListener,
     * which onBindViewHolder sets before the row is shown.
     */
    static class VoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView name;
        private TextView description;
        private TextView expiry;
        private TextView points;
        private TextView tierInfo;
        private LinearLayout expandableContainer;
        private RelativeLayout pointsContainer;
        private TextView actionButton;
        private RelativeLayout tierColoredContainer;

        private ItemClickListener clickListener;

        private VoucherViewHolder(View itemView, Context context) {
            super(itemView);
            this.image = itemView.findViewById(R.id.voucher_image);
            this.name = itemView.findViewById(R.id.voucher_name);
            this.description = itemView.findViewById(R.id.voucher_description);
            this.expiry = itemView.findViewById(R.id.voucher_expiry_date);
            this.points = itemView.findViewById(R.id.voucher_points);
            this.tierInfo = itemView.findViewById(R.id.voucher_tier_info);
            this.expandableContainer = itemView.findViewById(R.id.voucher_expandable_container);
            this.pointsContainer = itemView.findViewById(R.id.voucher_points_container);
            this.actionButton = itemView.findViewById(R.id.voucher_action_button);
            this.tierColoredContainer = itemView.findViewById(R.id.voucher_tier_colored_container);

            itemView.setOnClickListener(this);
            // The holder sets this background once per inflation; onBindViewHolder changes only
            // the button's text, alpha and enabled state.
            this.actionButton.setBackground(new ActionButtonDrawable(context));

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            int corner = (int)context.getResources().getDimension(R.dimen.dimen5);
            // GradientDrawable takes radii as x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so only the two left corners of the points badge are
            // rounded.
            gradientDrawable.setCornerRadii(new float[] {corner, corner, 0, 0, 0, 0, corner, corner});
            gradientDrawable.setColor(Color.parseColor(Helper.getThemeColor()));

            this.pointsContainer.setBackground(gradientDrawable);
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Passes isLongClick as false because only short clicks are wired up here.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }

    /**
     * Guards against both a dialog that has never been opened and one that was already dismissed.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * The row is removed only when the voucher has a per-person cap (maxClaimable above 0); an
     * uncapped one (0) stays claimable. The position must still index this voucher in the list.
     */
    public void notifyVoucherClaimSuccess(LoyaltyVoucher voucher, int position) {
        closeDialog();
        if (voucher.getMaxClaimable() > 0) {
            vouchers.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Builds a new dialog on each call. maxClaimable of 1 shows only the single-claim button. A
     * value of 0 or above 2 shows the quantity stepper, with 0 meaning no per-person cap. Negative
     * values take neither branch and leave the layout's own visibility defaults.
     */
    private void claimVoucherDialog(final LoyaltyVoucher voucher, final int position) {
        dialog  = new Dialog(context, R.style.AppDialogTheme);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setDimAmount(0.8f);
        }
        dialog.setContentView(R.layout.dialog_claim_loyalty_voucher);

        ((TextView) dialog.findViewById(R.id.voucher_name)).setText(voucher.getName());
        if (voucher.getExpiry() != null) {
            dialog.findViewById(R.id.voucher_expiry_date).setVisibility(View.VISIBLE);
            String tempText = context.getString(R.string.expires_on) + " " +
                    Helper.getDateInDesiredFormat(voucher.getExpiry(), GlobalVar.UI_DATE_FORMAT);
            ((TextView) dialog.findViewById(R.id.voucher_expiry_date)).setText(tempText);
        } else {
            dialog.findViewById(R.id.voucher_expiry_date).setVisibility(View.GONE);
        }

        // Parsed once and reused for the points text, the ticket divider, the balance label and
        // the stepper's colours.
        final int themeColor = Color.parseColor(Helper.getThemeColor());
        final TextView totalPoints = dialog.findViewById(R.id.voucher_total_points);
        TextView points = dialog.findViewById(R.id.voucher_points);
        ImageView image = dialog.findViewById(R.id.voucher_image);
        RelativeLayout claimButton = dialog.findViewById(R.id.voucher_claim);
        TextView claimSingle = dialog.findViewById(R.id.voucher_claim_one_voucher);
        ProgressBar voucherProgress = dialog.findViewById(R.id.voucher_progress);
        TicketView ticketView = dialog.findViewById(R.id.ticketView);
        ticketView.setDividerColor(themeColor);
        final TextView voucherQuantity = dialog.findViewById(R.id.voucher_quantity);
        voucherProgress.setVisibility(View.GONE);
        points.setTextColor(themeColor);
        points.setText(String.valueOf(voucher.getPoints()));
        ConciergeMobile.getInstance().getPicasso().load(voucher.getImage()).
                placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                .transform(new RoundedCornersTransformation(
                        context.getResources().getDimensionPixelSize(R.dimen.dimen5),
                        0, RoundedCornersTransformation.CornerType.TOP))
                .fit().centerCrop()
                .into(image);
        // The balance label is taken as the second child of the points container, so this depends
        // on the child order in the layout. Only its colour is set here.
        TextView userTotalPoints = (TextView) ((LinearLayout) dialog.findViewById(R.id.voucher_points_container)).getChildAt(1);
        userTotalPoints.setTextColor(themeColor);

        if (voucher.getMaxClaimable() == 1) {
            dialog.findViewById(R.id.voucher_quantity_container).setVisibility(View.GONE);
            dialog.findViewById(R.id.voucher_claim).setVisibility(View.GONE);
            ConstraintLayout layout = (ConstraintLayout) claimButton.getParent();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // With integer math, a 1920 px screen gives 1920 * 2 / 3 - 100 = 1180 px for the
            // ticket's parent.
            layoutParams.height = Helper.getScreenDimensions().second * 2 / 3 - 100;
            claimSingle.setBackground(new ActionButtonDrawable(context));
        } else if (voucher.getMaxClaimable() > -1) {
            claimButton.setBackground(new ActionButtonDrawable(context));
            dialog.findViewById(R.id.voucher_quantity_container).setVisibility(View.VISIBLE);
            claimSingle.setVisibility(View.GONE);
            // A cap of 0 means unlimited, so the "(Max n per person)" label is hidden; the add
            // handler likewise skips its cap check when the cap is 0.
            if (voucher.getMaxClaimable() == 0) {
                dialog.findViewById(R.id.voucher_max_claimable_quantity).setVisibility(View.GONE);
            } else {
                String tempQty = "(Max " + voucher.getMaxClaimable() + " per person)";
                ((TextView) dialog.findViewById(R.id.voucher_max_claimable_quantity)).setText(tempQty);
                dialog.findViewById(R.id.voucher_max_claimable_quantity).setVisibility(View.VISIBLE);
            }
            TextView subtract = dialog.findViewById(R.id.subtract_qty);
            TextView add = dialog.findViewById(R.id.add_qty);
            final TextView itemQuantity = dialog.findViewById(R.id.item_qty);
            LinearLayout container = dialog.findViewById(R.id.add_subtract_widget);
            // A one-element array lets the anonymous listeners below change the count. Its
            // starting value is parsed from a string resource.
            final int[] quantity = {Integer.parseInt(context.getString(R.string.default_int_value_1))};

            ((GradientDrawable) container.getBackground()).setStroke(2, themeColor);
            ((TextView) container.getChildAt(1)).setTextColor(themeColor);
            ((GradientDrawable) container.getChildAt(0).getBackground()).setColor(themeColor);
            ((GradientDrawable) container.getChildAt(2).getBackground()).setColor(themeColor);

            subtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count never drops below 1. A tap at 1 does nothing and shows no message.
                    if (quantity[0] > 1) {
                        quantity[0]--;
                        itemQuantity.setText(String.valueOf(quantity[0]));
                        String tempQty = (quantity[0]) + " " +
                                context.getResources().getQuantityString(R.plurals.voucher_plural, quantity[0]);
                        voucherQuantity.setText(tempQty);
                        totalPoints.setText(String.valueOf(quantity[0] * voucher.getPoints()));
                    }
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Affordability is checked before the cap. At 200 points each with a balance
                    // of 700, going from 3 to 4 needs 800 and shows the not-enough-points toast.
                    // With a balance of 1000 and a cap of 3, the same step shows the cap toast
                    // instead.
                    if ((quantity[0] + 1) * voucher.getPoints() <= userPoints) {
                        if (voucher.getMaxClaimable() != 0 && quantity[0] + 1 > voucher.getMaxClaimable()) {
                            String temp = "Sorry, you cannot claim more than " + voucher.getMaxClaimable() + " vouchers";
                            TastyToast.makeText(context, temp, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        } else {
                            quantity[0]++;
                            itemQuantity.setText(String.valueOf(quantity[0]));
                            String tempQty = (quantity[0]) + " " +
                                    context.getResources().getQuantityString(R.plurals.voucher_plural, quantity[0]);
                            voucherQuantity.setText(tempQty);
                            totalPoints.setText(String.valueOf(quantity[0] * voucher.getPoints()));
                        }
                    } else {
                        TastyToast.makeText(context, context.getString(R.string.not_enough_points), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                }
            });

            // Initial labels, so that the quantity and total shown when the dialog opens match the
            // starting count.
            voucherQuantity.setText(quantity[0] + " " +
                    context.getResources().getQuantityString(R.plurals.voucher_plural, quantity[0]));
            totalPoints.setText(String.valueOf((quantity[0]) * voucher.getPoints()));
        }

        // Attached even when this button is hidden, which is harmless because a hidden view
        // receives no taps.
        claimSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The claim starts 400 ms after the tap and runs on the main thread through the
                // recycler view's handler. The button is disabled at once, so a second tap in
                // between sends no second claim.
                view.setEnabled(false);
                fragment.getVoucherRecyclerView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        claimVoucher(voucher, 1, position, dialog);
                    }
                }, 400);
            }
        });

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same delay and double-tap guard as the single-claim button.
                view.setEnabled(false);
                fragment.getVoucherRecyclerView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The quantity is read back from item_qty's text, which the add and
                        // subtract handlers keep in step with the count.
                        claimVoucher(voucher, Integer.parseInt(((TextView) dialog.findViewById(R.id.item_qty)).getText().toString()), position, dialog);
                    }
                }, 400);
            }
        });

        dialog.findViewById(R.id.voucher_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses without a claim. claimDisabledStateDialog hides this button while a
                // claim is running.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Chooses which claim control to lock by checking whether the single-claim button is visible.
     * It dims and disables that control (and the stepper, when shown), shows the spinner and hides
     * the close button. It also makes the dialog non-cancelable, so back presses and outside taps
     * cannot dismiss it mid-claim.
     */
    private void claimDisabledStateDialog(Dialog dialog) {
        String tempStr = context.getString(R.string.claiming) +
                context.getString(R.string.ellipsis);
        if (dialog.findViewById(R.id.voucher_claim_one_voucher).getVisibility() == View.VISIBLE) {
            dialog.findViewById(R.id.voucher_claim_one_voucher).setAlpha(0.2f);
            ((TextView) dialog.findViewById(R.id.voucher_claim_one_voucher)).setText(tempStr);
            dialog.findViewById(R.id.voucher_claim_one_voucher).setEnabled(false);
        } else {
            dialog.findViewById(R.id.voucher_claim).setAlpha(0.2f);
            ((TextView) dialog.findViewById(R.id.voucher_claim_text)).setText(tempStr);
            dialog.findViewById(R.id.voucher_claim).setEnabled(false);
            ((TextView) dialog.findViewById(R.id.voucher_claim_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            dialog.findViewById(R.id.add_qty).setEnabled(false);
            dialog.findViewById(R.id.subtract_qty).setEnabled(false);
        }
        dialog.findViewById(R.id.voucher_close_dialog).setVisibility(View.GONE);
        dialog.findViewById(R.id.voucher_progress).setVisibility(View.VISIBLE);
        dialog.setCancelable(false);
    }

    /**
     * Locks the dialog before handing off, so the UI is already frozen when VoucherActivity starts
     * the claim with this quantity and position.
     */
    private void claimVoucher(LoyaltyVoucher voucher, int quantity, int position, Dialog dialog) {
        claimDisabledStateDialog(dialog);
        ((VoucherActivity) context).claimVoucher(voucher, quantity, position);
    }

    /**
     * Undoes claimDisabledStateDialog on the same branch test, restoring the button text, the
     * arrow icon it removed, the stepper, the close button and cancelability. It works on the
     * dialog field, so claimVoucherDialog must have run first.
     */
    public void claimEnabledStateDialog() {
        if (dialog.findViewById(R.id.voucher_claim_one_voucher).getVisibility() == View.VISIBLE) {
            dialog.findViewById(R.id.voucher_claim_one_voucher).setAlpha(1f);
            ((TextView) dialog.findViewById(R.id.voucher_claim_one_voucher)).setText(context.getString(R.string.claim));
            dialog.findViewById(R.id.voucher_claim_one_voucher).setEnabled(true);
        } else {
            dialog.findViewById(R.id.voucher_claim).setAlpha(1f);
            ((TextView) dialog.findViewById(R.id.voucher_claim_text)).setText(context.getString(R.string.claim));
            ((TextView) dialog.findViewById(R.id.voucher_claim_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_big_right_icon, 0);
            dialog.findViewById(R.id.voucher_claim).setEnabled(true);
            dialog.findViewById(R.id.add_qty).setEnabled(true);
            dialog.findViewById(R.id.subtract_qty).setEnabled(true);
        }
        dialog.findViewById(R.id.voucher_close_dialog).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.voucher_progress).setVisibility(View.GONE);
        dialog.setCancelable(true);
    }
}

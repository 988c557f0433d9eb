/*
 * Shows claimed loyalty vouchers in a RecyclerView with two layouts: one for vouchers that can
 * still be redeemed and one for those used, expired or cancelled. getItemViewType picks the layout
 * from the voucher's status, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it with the image, name, points and dates. Tapping a redeemable row expands or collapses
 * its details and asks the owning fragment to scroll to the row. The row's action button opens a
 * full-screen dialog with the voucher code and a QR image of it. The screen size is read once in
 * the constructor and reused to size every list image.
 */
package com.alnorel.mobileconcierge.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.LoyaltyVouchersFragment;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.LoyaltyVoucher;
import com.alnorel.mobileconcierge.utils.QRCodeGenerator;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.TicketView;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ClaimedVoucherRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. Any status other than the three finished ones, including null, maps to
     * VOUCHER_CLAIMABLE.
     */
    private static final int VOUCHER_CLAIMABLE = 1;
    private static final int VOUCHER_REDEEMED_EXPIRED = 2;
    private Context context;
    private List<LoyaltyVoucher> vouchers;
    private LoyaltyVouchersFragment fragment;
    /**
     * Screen width and height, read once at construction. first becomes the image width and second
     * is used to derive the image height.
     */
    private Pair<Integer, Integer> screenDimenPair;

    public ClaimedVoucherRecyclerAdapter(Context context, List<LoyaltyVoucher> vouchers, LoyaltyVouchersFragment fragment) {
        this.context = context;
        this.vouchers = vouchers;
        this.fragment = fragment;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The match ignores case, so "used" and "USED" both give the finished layout. A null
        // status or any other text falls through to the claimable layout.
        String voucherStatus = vouchers.get(position).getStatus();
        if (voucherStatus != null) {
            if (voucherStatus.equalsIgnoreCase("USED") || voucherStatus.equalsIgnoreCase("EXPIRED") || voucherStatus.equalsIgnoreCase("CANCELLED")) {
                return VOUCHER_REDEEMED_EXPIRED;
            }
        }
        return VOUCHER_CLAIMABLE;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The voucher is read once from the bound position and captured by the listeners below, so
        // their actions refer to this voucher until the holder is bound again.
        final LoyaltyVoucher loyaltyVoucher = vouchers.get(position);
        switch (holder.getItemViewType()) {
            case VOUCHER_CLAIMABLE:
                final ClaimedVoucherViewHolder viewHolder = (ClaimedVoucherViewHolder) holder;
                // Resizes to the screen width by a quarter of the screen height plus 100; a 1080
                // by 1920 screen gives 1080 by 580 (1920 / 4 = 480, plus 100). The placeholder
                // shows while loading and also replaces a failed load.
                ConciergeMobile.getInstance().getPicasso().load(loyaltyVoucher.getImage())
                        .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                        .resize(screenDimenPair.first, (screenDimenPair.second / 4) + 100)
                        .into(viewHolder.image);
                viewHolder.name.setText(loyaltyVoucher.getName());
                viewHolder.description.setText(loyaltyVoucher.getDescription());
                // getQuantityString picks the plural wording for the points cast to int, while the
                // number itself is printed as getPoints returns it, wrapped in bold tags.
                String pointsText = "<b>" + loyaltyVoucher.getPoints() + "</b>  " + context.getResources().getQuantityString(R.plurals.point_plural, (int) loyaltyVoucher.getPoints());
                // Html.fromHtml turns the b tags into bold styling in the displayed text.
                viewHolder.points.setText(Html.fromHtml(pointsText));

                // The expiry and purchase lines are hidden when their date is null and made
                // visible again otherwise, because a recycled holder may have hidden them for
                // another voucher.
                if (loyaltyVoucher.getExpiry() != null) {
                    viewHolder.expiry.setVisibility(View.VISIBLE);
                    String dateText = context.getString(R.string.valid_till) + " " + Helper.getDateInDesiredFormat(loyaltyVoucher.getExpiry(), GlobalVar.UI_DATE_FORMAT);
                    viewHolder.expiry.setText(dateText);
                } else {
                    viewHolder.expiry.setVisibility(View.GONE);
                }
                if (loyaltyVoucher.getPurchasedOn() != null) {
                    viewHolder.purchased.setVisibility(View.VISIBLE);
                    String dateText = context.getString(R.string.purchased_on) + " " + Helper.getDateInDesiredFormat(loyaltyVoucher.getPurchasedOn(), GlobalVar.UI_DATE_FORMAT);
                    viewHolder.purchased.setText(dateText);
                } else {
                    viewHolder.purchased.setVisibility(View.GONE);
                }

                // The holder forwards whole-row taps here. Hidden details are expanded and shown
                // details collapsed, and the arrow at the right of the expiry line flips to match.
                // Only expanding asks the fragment to scroll to the row's current adapter
                // position.
                viewHolder.setClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        // If the layout has no expandable container, findViewById returned null
                        // and a tap does nothing.
                        if (viewHolder.expandableContainer != null) {
                            if (viewHolder.expandableContainer.getVisibility() == View.GONE) {
                                Helper.expand(viewHolder.expandableContainer);
                                Drawable arrowUp = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_up_black_24dp);
                                viewHolder.expiry.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                                fragment.scrollToPosition(holder.getAdapterPosition());
                            } else {
                                Helper.collapse(viewHolder.expandableContainer);
                                Drawable arrowDown = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp);
                                viewHolder.expiry.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                            }
                        }
                    }
                });

                // Opens the redeem dialog for the voucher captured at bind time.
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redeemVoucherDialog(loyaltyVoucher);
                    }
                });
                break;

            // Finished vouchers get no listeners. Only the image, name, points and a
            // status-specific stamp and date are bound.
            case VOUCHER_REDEEMED_EXPIRED:
                RedeemedVoucherViewHolder expiredViewHolder = (RedeemedVoucherViewHolder) holder;
                ConciergeMobile.getInstance().getPicasso().load(loyaltyVoucher.getImage())
                        .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                        .resize(screenDimenPair.first, (screenDimenPair.second / 4) + 100)
                        .into(expiredViewHolder.image);
                expiredViewHolder.name.setText(loyaltyVoucher.getName());
                String pointsTxt = "<b>" + loyaltyVoucher.getPoints() + "</b>  " + context.getResources().getQuantityString(R.plurals.point_plural, (int) loyaltyVoucher.getPoints());
                expiredViewHolder.points.setText(Html.fromHtml(pointsTxt));

                String dateTxt;
                // The status cannot be null here, because getItemViewType sends null statuses to
                // the claimable layout. Like there, its case is ignored. Each state uses its own
                // date field: redeemed date, expiry or cancelled date. Each also sets its own stamp
                // and colour.
                switch (loyaltyVoucher.getStatus().toUpperCase()) {
                    case "USED":
                        expiredViewHolder.actionStamp.setBackgroundResource(R.drawable.redeemed_stamp);
                        dateTxt = context.getString(R.string.redeemed) + " on " + Helper.getDateInDesiredFormat(loyaltyVoucher.getRedeemedDate(), GlobalVar.UI_DATE_FORMAT);
                        expiredViewHolder.actionDate.setTextColor(ContextCompat.getColor(context, R.color.redeemed_green));
                        expiredViewHolder.actionDate.setText(dateTxt);
                        break;
                    case "EXPIRED":
                        expiredViewHolder.actionStamp.setBackgroundResource(R.drawable.expired_stamp);
                        dateTxt = context.getString(R.string.expired) + " on " + Helper.getDateInDesiredFormat(loyaltyVoucher.getExpiry(), GlobalVar.UI_DATE_FORMAT);
                        expiredViewHolder.actionDate.setTextColor(ContextCompat.getColor(context, R.color.expired_red));
                        expiredViewHolder.actionDate.setText(dateTxt);
                        break;
                    case "CANCELLED":
                        expiredViewHolder.actionStamp.setBackgroundResource(R.drawable.cancelled_stamp);
                        dateTxt = context.getString(R.string.cancelled) + " on " + Helper.getDateInDesiredFormat(loyaltyVoucher.getCancelledDate(), GlobalVar.UI_DATE_FORMAT);
                        expiredViewHolder.actionDate.setTextColor(ContextCompat.getColor(context, R.color.cancelled_blue));
                        expiredViewHolder.actionDate.setText(dateTxt);
                        break;
                }
                break;
        }
    }

    /**
     * The claimable holder also receives the context, which it needs to build its action button
     * background.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View inflatedView;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VOUCHER_CLAIMABLE:
                inflatedView = layoutInflater.inflate(R.layout.claimed_voucher_recycler_item, parent, false);
                viewHolder = new ClaimedVoucherViewHolder(inflatedView, context);
                break;

            case VOUCHER_REDEEMED_EXPIRED:
                inflatedView = layoutInflater.inflate(R.layout.redeemed_voucher_recycler_item, parent, false);
                viewHolder = new RedeemedVoucherViewHolder(inflatedView);
                break;
        }
        return viewHolder;
    }

    /**
     * Builds and shows a new dialog on each call, and no reference to it is kept. It is dismissed
     * by its close button or, because it is cancelable, by the back key.
     */
    private void redeemVoucherDialog(LoyaltyVoucher voucher) {
        final Dialog dialog = new Dialog(context, R.style.AppDialogTheme);
        dialog.setCancelable(true);
        // getWindow can return null, so the window animation, full-screen size and 0.8 background
        // dim are applied only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setDimAmount(0.8f);
        }
        // The content must be set before the findViewById calls below, because they look up views
        // in this layout.
        dialog.setContentView(R.layout.dialog_redeem_loyalty_voucher);
        TextView voucherName = dialog.findViewById(R.id.voucher_name);
        voucherName.setText(voucher.getName());
        // The theme colour tints both the ticket divider and the code text.
        int themeColor = Color.parseColor(Helper.getThemeColor());
        ImageView voucherImage = dialog.findViewById(R.id.voucher_image);
        TextView redeemCode = dialog.findViewById(R.id.voucher_redeem_code);
        TicketView ticketView = dialog.findViewById(R.id.ticketView);
        ticketView.setDividerColor(themeColor);
        redeemCode.setTextColor(themeColor);
        // Rounds only the top corners, with a radius taken from dimen5, then scales the image to
        // fill the view and crops the overflow.
        ConciergeMobile.getInstance().getPicasso().load(voucher.getImage())
                .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                .transform(new RoundedCornersTransformation(context.getResources().getDimensionPixelSize(R.dimen.dimen5), 0, RoundedCornersTransformation.CornerType.TOP))
                .fit().centerCrop()
                .into(voucherImage);
        // With no code, the code text and QR image keep their layout defaults. Otherwise the QR
        // bitmap is generated at the dimen120 size in pixels. A WriterException is only printed,
        // and the dialog still shows without a QR image.
        if (voucher.getCode() != null) {
            int qrSize = (int) context.getResources().getDimension(R.dimen.dimen120);
            redeemCode.setText(voucher.getCode());
            try {
                ImageView qrCode = dialog.findViewById(R.id.voucher_code_qrcode);
                qrCode.setImageBitmap(QRCodeGenerator.generateQRCode(voucher.getCode(), qrSize));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        dialog.findViewById(R.id.voucher_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Row holder for redeemable vouchers. It registers itself as the row's click listener and
     * passes each tap, with the current adapter position, to the ItemClickListener set during
     * binding, so setClickListener must run before a tap reaches the row.
     */
    private static class ClaimedVoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;
        private ImageView image;
        private TextView name, description, expiry, points, actionButton, purchased;
        private LinearLayout expandableContainer;

        private ClaimedVoucherViewHolder(View v, Context context) {
            super(v);
            image = v.findViewById(R.id.voucher_image);
            name = v.findViewById(R.id.voucher_name);
            description = v.findViewById(R.id.voucher_description);
            expiry = v.findViewById(R.id.voucher_expiry_date);
            points = v.findViewById(R.id.voucher_points);
            expandableContainer = v.findViewById(R.id.voucher_expandable_container);
            actionButton = v.findViewById(R.id.voucher_action_button);
            purchased = v.findViewById(R.id.voucher_purchased_date);
            v.setOnClickListener(this);

            // Each holder gets its own ActionButtonDrawable built from the context as the action
            // button's background.
            actionButton.setBackground(new ActionButtonDrawable(context));
        }

        private void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // isLongClick is always false here, because only a plain click listener is registered
            // on the row.
            this.clickListener.onClick(v, getAdapterPosition(), false);
        }
    }

    /**
     * Row holder for used, expired and cancelled vouchers. It sets no listeners, so these rows do
     * not react to taps.
     */
    private static class RedeemedVoucherViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name, points, actionDate;
        private ImageView actionStamp;

        private RedeemedVoucherViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.voucher_image);
            name = v.findViewById(R.id.voucher_name);
            points = v.findViewById(R.id.voucher_points);
            actionDate = v.findViewById(R.id.voucher_action_date);
            actionStamp = v.findViewById(R.id.voucher_action_stamp);
        }
    }
}

/*
 * Lists cart entries, one Variant per row, with a veg or non-veg icon, the name, the unit price,
 * the line total and the quantity, and lets the user change the quantity in place. Plus raises the
 * quantity on the Variant object, refreshes the row, and calls the hosting activity's
 * updateAmountCal with ACTION_ADD. Minus does the same with ACTION_SUBTRACT while the quantity is
 * above one; at one it asks for confirmation before calling removeItemFromCart. The context must
 * be an OrderFoodActivity, because the click handlers cast it to that type. The adapter never adds
 * or removes list entries itself.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.OrderFoodActivity;
import com.alnorel.mobileconcierge.model.Variant;

import java.util.List;

public class CartItemsListAdapter extends RecyclerView.Adapter<CartItemsListAdapter.ViewHolder> {

    private Context context;
    private List<Variant> variants;

    /**
     * Direction codes passed to the activity with each quantity change so it knows whether to add
     * the unit price or take it off.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_SUBTRACT = 2;

    public CartItemsListAdapter(Context context, List<Variant> variants) {
        this.context = context;
        this.variants = variants;
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Variant variant = variants.get(position);
        // Green icon when isVeg is true, red otherwise.
        holder.vegNonVegIcon.setImageResource(variant.isVeg() ? R.drawable.veg_green_icon : R.drawable.veg_red_icon);
        holder.itemName.setText(variant.getItem());
        holder.itemPrice.setText(Helper.setPriceFormat(variant.getPrice()));
        // The line total is quantity times unit price, computed as a double before formatting:
        // quantity 3 at price 120 gives 360, formatted by Helper.setPriceFormat.
        holder.itemTotalPrice.setText(Helper.setPriceFormat((double) variant.getQty() * variant.getPrice()));
        holder.itemQty.setText(String.valueOf(variant.getQty()));

        // The variant name is shown only when isSingleVariant is false; otherwise the view is
        // GONE, so it takes no space in the row.
        if (!variant.isSingleVariant()){
            holder.itemVariant.setText(variant.getName());
            holder.itemVariant.setVisibility(View.VISIBLE);
        } else {
            holder.itemVariant.setVisibility(View.GONE);
        }

        // The handlers capture this bind's Variant object, so they change that object directly
        // instead of looking it up by position again.
        holder.addQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, quantity 2 becomes 3, and the line total is redrawn as 3 times the
                // unit price.
                int newQty = variant.getQty() + 1;
                holder.itemQty.setText(String.valueOf(newQty));
                holder.itemTotalPrice.setText(Helper.setPriceFormat((double) newQty * variant.getPrice()));
                // The new quantity is stored before the activity is notified, so the variant it
                // receives already carries the updated count.
                variant.setQty(newQty);
                ((OrderFoodActivity) context).updateAmountCal(variant, ACTION_ADD, null);
            }
        });

        holder.subtractQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One is the lowest quantity minus can reach; a tap at 1 does not go to 0 but
                // opens the remove confirmation instead.
                final int quantity = variant.getQty();
                if (quantity>1){
                    // For example, quantity 2 becomes 1 and the row and activity totals are
                    // updated in place.
                    int newQty = variant.getQty() - 1;
                    holder.itemQty.setText(String.valueOf(newQty));
                    holder.itemTotalPrice.setText(Helper.setPriceFormat((double) newQty * variant.getPrice()));
                    variant.setQty(newQty);
                    ((OrderFoodActivity) context).updateAmountCal(variant, ACTION_SUBTRACT, null);
                } else {
                    // Confirmation dialog styled with the theme colour for both buttons; only the
                    // positive button removes the item, and cancel leaves the quantity at 1.
                    new MaterialDialog.Builder(context)
                            .typeface("montserratmedium.otf", "montserratlight.otf")
                            .title(context.getString(R.string.remove_item).toUpperCase())
                            .titleGravity(GravityEnum.CENTER)
                            .content(R.string.remove_item_message, true)
                            .positiveText(R.string.remove)
                            .negativeText(R.string.cancel)
                            .contentColor(ContextCompat.getColor(context, R.color.food_item_color))
                            .positiveColor(Color.parseColor(Helper.getThemeColor()))
                            .negativeColor(Color.parseColor(Helper.getThemeColor()))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The dialog is closed first, and then the activity is asked
                                    // to remove this variant from the cart.
                                    dialog.dismiss();
                                    ((OrderFoodActivity) context).removeItemFromCart(variant, ACTION_SUBTRACT);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .btnStackedGravity(GravityEnum.END)
                            .show();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_list_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView vegNonVegIcon;
        private TextView itemName;
        private TextView itemPrice;
        private TextView itemVariant;
        private TextView itemTotalPrice;
        private View addSubtractWidget;
        private TextView addQty;
        private TextView subtractQty;
        private TextView itemQty;

        private ViewHolder(View itemView) {
            super(itemView);
            vegNonVegIcon = itemView.findViewById(R.id.veg_non_veg_icon);
            itemName = itemView.findViewById(R.id.item_name);
            itemPrice = itemView.findViewById(R.id.item_price);
            itemVariant = itemView.findViewById(R.id.item_variant);
            itemTotalPrice = itemView.findViewById(R.id.item_total_price);
            addSubtractWidget = itemView.findViewById(R.id.add_subtract_widget);
            addQty = itemView.findViewById(R.id.add_qty);
            subtractQty = itemView.findViewById(R.id.subtract_qty);
            itemQty = itemView.findViewById(R.id.item_qty);

            // Same theme tint as the buffet rows, but the widget is held as a plain View here, so
            // it is cast to ViewGroup to reach children 0 to 2. A different child order or type
            // throws ClassCastException.
            int themeColor = Color.parseColor(Helper.getThemeColor());
            ((GradientDrawable) addSubtractWidget.getBackground()).setStroke(2, themeColor);
            ((TextView) ((ViewGroup) addSubtractWidget).getChildAt(1)).setTextColor(themeColor);
            ((GradientDrawable) ((ViewGroup) addSubtractWidget).getChildAt(0).getBackground()).setColor(themeColor);
            ((GradientDrawable) ((ViewGroup) addSubtractWidget).getChildAt(2).getBackground()).setColor(themeColor);
        }
    }
}

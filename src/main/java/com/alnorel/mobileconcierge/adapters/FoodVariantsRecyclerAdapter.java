/*
 * Lists every Variant of a single FoodItem as a row in the menu dish layout, showing each
 * variant's name, price and description next to the dish's veg icon. Each row's buttons change
 * that Variant object in place, stamp it with the dish's name and veg flag, and pass it to
 * FoodVariantsActivity.updateAddItemButton, so the context must be that activity. Rows are bound
 * straight from the item's variant list, which the adapter holds by reference.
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
import android.widget.ViewSwitcher;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.FoodVariantsActivity;
import com.alnorel.mobileconcierge.model.FoodItem;
import com.alnorel.mobileconcierge.model.Variant;

/**
 * Adapter for Food Item Variants recycler view
 */
public class FoodVariantsRecyclerAdapter extends RecyclerView.Adapter<FoodVariantsRecyclerAdapter.ViewHolder> {
    /**
     * The dish whose variants are shown; its Variant objects are the ones the clicks change.
     */
    private FoodItem foodItem;
    private Context context;

    public FoodVariantsRecyclerAdapter(Context context, FoodItem foodItem) {
        this.context = context;
        this.foodItem = foodItem;
    }

    @Override
    public int getItemCount() {
        // One row per variant, with no header rows.
        return foodItem.getVariants().size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Variant variant = foodItem.getVariants().get(position);
        // Final alias so the listeners below can reach this holder.
        final ViewHolder viewHolder = holder;

        holder.vegNonVegIcon.setImageResource(foodItem.isVeg() ? R.drawable.veg_green_icon : R.drawable.veg_red_icon);
        holder.itemName.setText(variant.getName());
        holder.itemPrice.setText(Helper.setPriceFormat(variant.getPrice()));
        if (variant.getDescription() != null && !variant.getDescription().isEmpty()) {
            holder.itemDescription.setText(variant.getDescription());
            holder.itemDescription.setVisibility(View.VISIBLE);
        } else {
            holder.itemDescription.setVisibility(View.GONE);
        }
        // A variant already in the order starts on the quantity widget, any other on the Add
        // button. A recycled holder may already show either child, so it is checked first.
        if (variant.getQty() > 0) {
            if (holder.viewSwitcher.getDisplayedChild() == 0) {
                holder.viewSwitcher.showNext();
            }
            holder.itemQty.setText(String.valueOf(variant.getQty()));
        } else if (holder.viewSwitcher.getDisplayedChild() == 1) {
            holder.viewSwitcher.showPrevious();
        }

        // Listeners are replaced on every bind and capture this row's Variant. Plus adds one to
        // the stored quantity; example: 2 becomes 3 and the label shows 3.
        holder.addQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int qty = variant.getQty();
                qty++;
                viewHolder.itemQty.setText(String.valueOf(qty));
                variant.setQty(qty);
                variant.setItem(foodItem.getFoodItem());
                variant.setVeg(foodItem.isVeg());
                ((FoodVariantsActivity) context).updateAddItemButton(variant);
            }
        });

        holder.subtractQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus lowers the stored quantity by one, and at exactly 0 the row returns to the
                // Add button. Example: 1 becomes 0 and the switcher shows its first child again.
                int qty = variant.getQty();
                qty--;
                viewHolder.itemQty.setText(String.valueOf(qty));
                variant.setQty(qty);
                if (qty == 0) {
                    viewHolder.viewSwitcher.showPrevious();
                }
                variant.setItem(foodItem.getFoodItem());
                variant.setVeg(foodItem.isVeg());
                ((FoodVariantsActivity) context).updateAddItemButton(variant);
            }
        });

        holder.addWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap sets the quantity straight to 1 and shows the plus/minus widget,
                // which the check during binding keeps in step when the row is rebound.
                variant.setQty(1);
                viewHolder.viewSwitcher.showNext();
                variant.setItem(foodItem.getFoodItem());
                variant.setVeg(foodItem.isVeg());
                viewHolder.itemQty.setText(String.valueOf(1));
                ((FoodVariantsActivity) context).updateAddItemButton(variant);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the menu dish layout, so the single default view type is enough.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.food_menu_list_item, parent, false);
        return new ViewHolder(view, context);
    }

    // View holder for Food Item Variants
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView vegNonVegIcon;
        private TextView itemName;
        private TextView itemPrice;
        private TextView itemDescription;
        private ViewSwitcher viewSwitcher;
        private View addWidget;
        private View addSubtractWidget;
        private TextView addQty;
        private TextView subtractQty;
        private TextView itemQty;

        private ViewHolder(View itemView, Context context) {
            super(itemView);
            vegNonVegIcon = itemView.findViewById(R.id.veg_non_veg_icon);
            itemName = itemView.findViewById(R.id.item_name);
            itemPrice = itemView.findViewById(R.id.item_price);
            itemDescription = itemView.findViewById(R.id.item_description);
            viewSwitcher = itemView.findViewById(R.id.qty_widget);
            addWidget = itemView.findViewById(R.id.add_button_widget);
            addSubtractWidget = itemView.findViewById(R.id.add_subtract_widget);
            addQty = itemView.findViewById(R.id.add_qty);
            subtractQty = itemView.findViewById(R.id.subtract_qty);
            itemQty = itemView.findViewById(R.id.item_qty);

            // Fades in whichever switcher child is shown next.
            viewSwitcher.setInAnimation(context, android.R.anim.fade_in);

            // The theme color paints the same widget parts as in the menu rows. parseColor throws
            // IllegalArgumentException on a string it cannot read, and the casts require the same
            // child layout with GradientDrawable backgrounds.
            int color = Color.parseColor(Helper.getThemeColor());
            //change color of widget elements dynamically
            ((TextView) ((ViewGroup) addWidget).getChildAt(0)).setTextColor(color);
            ((TextView) ((LinearLayout) ((ViewGroup) addWidget).getChildAt(1)).getChildAt(0)).setTextColor(color);

            ((GradientDrawable) addWidget.getBackground()).setStroke(2, color);
            ((GradientDrawable) ((ViewGroup) addWidget).getChildAt(1).getBackground()).setColor(color);

            ((GradientDrawable) addSubtractWidget.getBackground()).setStroke(2, color);
            ((TextView) ((ViewGroup) addSubtractWidget).getChildAt(1)).setTextColor(color);
            ((GradientDrawable) ((ViewGroup) addSubtractWidget).getChildAt(0).getBackground()).setColor(color);
            ((GradientDrawable) ((ViewGroup) addSubtractWidget).getChildAt(2).getBackground()).setColor(color);
        }
    }
}

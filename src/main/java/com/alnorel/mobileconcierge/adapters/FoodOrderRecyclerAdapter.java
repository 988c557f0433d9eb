/*
 * Shows a food menu as one flat list in which String entries are category headers and FoodItem
 * entries are dishes, and picks the header or dish layout from each entry's type. foodObjects is
 * the list on screen and is the caller's own list, changed in place. originalObjectList is the
 * unfiltered snapshot that filter rebuilds from, and single-variant quantity clicks also write
 * into it. Dish rows change quantities through their first Variant and report each change to
 * DiningActivity.updateViewCartButton; dishes with several variants open
 * DiningActivity.showVariantsActivity instead. The context must be a DiningActivity, since filter
 * and the click handlers cast it to one.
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
import com.alnorel.mobileconcierge.activities.DiningActivity;
import com.alnorel.mobileconcierge.model.FoodItem;
import com.alnorel.mobileconcierge.model.Variant;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Food Ordering recycler view
 */
public class FoodOrderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType returns PARENT for a String header and CHILD for any other
     * entry, and onCreateViewHolder and onBindViewHolder switch on the same two values.
     */
    private static final int CHILD = 1;
    private static final int PARENT = 0;
    /**
     * The list the RecyclerView shows; filter replaces its contents but never the reference, so
     * the caller's list stays the one displayed.
     */
    private List<Object> foodObjects;
    /**
     * Copy of the starting entries, used as the source for every filter pass so that an earlier
     * filter never narrows a later one.
     */
    private List<Object> originalObjectList;
    private Context context;
    /**
     * Counts filter passes, so that only the latest one replaces foodObjects.
     */
    private int filterRuns;

    /**
     * The given list is kept as foodObjects itself, while originalObjectList gets a new ArrayList
     * holding the same element references, so the FoodItem objects are shared between the two
     * lists.
     */
    public FoodOrderRecyclerAdapter(Context context, List<Object> foodObjects) {
        this.context = context;
        this.foodObjects = foodObjects;
        originalObjectList = new ArrayList<>();
        originalObjectList.addAll(foodObjects);
    }

    // filters the list based on specified conditions
    public void filter(final String query, final boolean vegOnly) {
        // Builds the new list from originalObjectList on a worker thread, then puts it into
        // foodObjects and notifies on the UI thread, the only thread that reads foodObjects.
        // Matching is a case-insensitive substring test on the item name. A header is added only
        // before the first matching item under it, so categories with no match disappear. With
        // vegOnly false and a null or empty query, the full list is restored.
        final int pass = ++filterRuns;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // filtered is built only on the worker thread and reaches the UI thread through
                // the posted Runnable, so foodObjects is not touched here.
                final List<Object> filtered = new ArrayList<>();
                // category holds the most recent header met while walking originalObjectList in
                // order; a header is copied as is, so its count part still shows the unfiltered
                // number.
                String category = null;
                // With vegOnly, non-veg dishes are dropped whatever the query, and a non-empty
                // query then narrows the veg ones. Example: entries "Starters_2", soup (veg),
                // kebab (non-veg), "Mains_1", curry (veg) with query "CU" give "Mains_1" and
                // curry, since "cu" is in "curry" but not in "soup".
                if (vegOnly) {
                    // headerAdded records whether the current category header was already added, and it
                    // is reset at every new header.
                    boolean headerAdded = false;
                    for (Object object : originalObjectList) {
                        if (object instanceof String) {
                            category = (String) object;
                            headerAdded = false;
                        } else if (object instanceof FoodItem) {
                            FoodItem foodItem = (FoodItem) object;
                            if (foodItem.isVeg()) {
                                if (query != null && !query.isEmpty()) {
                                    // Both sides are lowered with toLowerCase, which uses the
                                    // default locale.
                                    if (foodItem.getFoodItem().toLowerCase().contains(query.toLowerCase())) {
                                        if (!headerAdded) {
                                            filtered.add(category);
                                            headerAdded = true;
                                        }
                                        filtered.add(foodItem);
                                    }
                                } else {
                                    if (!headerAdded) {
                                        filtered.add(category);
                                        headerAdded = true;
                                    }
                                    filtered.add(foodItem);
                                }
                            }
                        }
                    }
                } else {
                    // Without vegOnly, the header-tracking walk runs only for a non-empty query.
                    if (query != null && !query.isEmpty()) {
                        boolean headerAdded = false;
                        for (Object object : originalObjectList) {
                            if (object instanceof String) {
                                category = (String) object;
                                headerAdded = false;
                            } else if (object instanceof FoodItem) {
                                FoodItem foodItem = (FoodItem) object;
                                if (foodItem.getFoodItem().toLowerCase().contains(query.toLowerCase())) {
                                    if (!headerAdded) {
                                        filtered.add(category);
                                        headerAdded = true;
                                    }
                                    filtered.add(foodItem);
                                }
                            }
                        }
                    } else {
                        // Copies every entry, headers included, back in its original order.
                        filtered.addAll(originalObjectList);
                    }
                }

                ((DiningActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A pass that ends after a later one has started is dropped, so the list
                        // follows the last query.
                        if (pass != filterRuns)
                            return;
                        // Clearing and refilling keeps the same list object, which the caller also
                        // holds.
                        foodObjects.clear();
                        foodObjects.addAll(filtered);
                        // A full notify is used because both the entries and their view types can
                        // change at any position.
                        notifyDataSetChanged();
                    }
                });
            }
        });
        // Each call starts a fresh thread; older threads still finish, and the pass check drops
        // their results.
        t.start();
    }

    @Override
    public int getItemCount() {
        // Counts headers and dishes together, taken from the filtered list.
        return foodObjects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a String is treated as a dish, and onBindViewHolder then casts it
        // to FoodItem.
        if (foodObjects.get(position) instanceof String) {
            return PARENT;
        } else {
            return CHILD;
        }
    }

    /**
     * Returns the snapshot list itself, so changes a caller makes to it show up in the next filter
     * pass.
     */
    public List<Object> getOriginalObjectList() {
        return originalObjectList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type, which onCreateViewHolder chose through
        // getItemViewType.
        switch (holder.getItemViewType()) {
            case PARENT:
                String categoryHeader = foodObjects.get(holder.getAdapterPosition()).toString();
                ParentHolder parentHolder = (ParentHolder) holder;
                // Header strings take the form name_count: the first underscore-separated part
                // becomes the title, and the second part, followed by the items string resource,
                // becomes the count line. Example: "Drinks_4" shows "Drinks" and "4" plus that
                // string. A header with no underscore makes index 1 throw.
                parentHolder.category.setText(categoryHeader.split("_")[0]);
                parentHolder.categoryItemsCount.setText(categoryHeader.split("_")[1] + " " + context.getString(R.string.items));
                break;
            case CHILD:
                final FoodItem item = (FoodItem) foodObjects.get(holder.getAdapterPosition());
                final ChildHolder childHolder = (ChildHolder) holder;

                // The veg flag picks the green or the red icon.
                childHolder.vegNonVegIcon.setImageResource(item.isVeg() ? R.drawable.veg_green_icon : R.drawable.veg_red_icon);
                childHolder.itemName.setText(item.getFoodItem());
                // The row's price is the first variant's price, so every dish needs at least one
                // Variant.
                childHolder.itemPrice.setText(Helper.setPriceFormat(item.getVariants().get(0).getPrice()));
                // Both branches set the visibility because a recycled holder may still show a
                // previous dish's description.
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    childHolder.itemDescription.setText(item.getDescription());
                    childHolder.itemDescription.setVisibility(View.VISIBLE);
                } else {
                    childHolder.itemDescription.setVisibility(View.GONE);
                }
                // displays item quantity on Add button
                int qty = 0;
                // The count adds up all variants; example: variants with 2 and 1 ordered show 3.
                for (Variant v : item.getVariants())
                    qty += v.getQty();
                if (qty != 0) {
                    // Child 0 of the switcher is the Add button and child 1 the plus/minus widget.
                    // The displayed child is checked first because showNext and showPrevious wrap
                    // around, so calling one on a holder already in the wanted state would flip it
                    // back.
                    if (childHolder.viewSwitcher.getDisplayedChild() == 0) {
                        childHolder.viewSwitcher.showNext();
                    }
                    childHolder.itemQty.setText(String.valueOf(qty));
                } else {
                    if (childHolder.viewSwitcher.getDisplayedChild() == 1) {
                        childHolder.viewSwitcher.showPrevious();
                    }
                }
                // calls addQty functionality if only one variant, else goes to Variants Sheet
                childHolder.addQty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Listeners are set anew on each bind and capture this item and holder. A
                        // single variant is edited in place: its quantity goes up by one, and it
                        // is stamped with the dish name, veg flag and single-variant mark before
                        // DiningActivity gets it. Example: stored quantity 2 becomes 3, and the
                        // label shows 3.
                        if (item.getVariants().size() <= 1) {
                            // The count is read from the Variant, not the label, so it stays right
                            // after the row is rebound.
                            int qty = item.getVariants().get(0).getQty();
                            // update qty
                            qty++;
                            childHolder.itemQty.setText(String.valueOf(qty));

                            Variant v = item.getVariants().get(0);
                            v.setQty(qty);
                            v.setItem(item.getFoodItem());
                            v.setVeg(item.isVeg());
                            // The snapshot entry is found with indexOf, which compares by equals,
                            // and its first variant gets the same quantity, so a later filter pass
                            // rebuilds the row with it. The dish must be in originalObjectList, or
                            // indexOf returns -1 and get throws.
                            v.setSingleVariant(true);
                            ((DiningActivity) context).updateViewCartButton(v);
                            // update qty in originalObjectList
                            int pos = originalObjectList.indexOf(item);
                            ((FoodItem) originalObjectList.get(pos)).getVariants().get(0).setQty(qty);
                        } else {
                            // disable view for 1 second
                            Helper.disableAllChildViews((ViewGroup) childHolder.addSubtractWidget);
                            // multiple variants, show sheet
                            ((DiningActivity) context).showVariantsActivity(item);
                            // The widget's own handler re-enables its children after 1000 ms, so
                            // repeated taps cannot open the variants sheet again during that time.
                            childHolder.addSubtractWidget.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // re-enable view
                                    Helper.enableAllChildViews((ViewGroup) childHolder.addSubtractWidget);
                                }
                            }, 1000);
                        }
                    }
                });
                // calls subtractQty functionality if only one variant, else goes to Variants Sheet
                childHolder.subtractQty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the plus button but lowers the count by one; DiningActivity is
                        // told the new quantity before the row switches back.
                        if (item.getVariants().size() <= 1) {
                            int qty = item.getVariants().get(0).getQty();
                            // update qty
                            qty--;
                            childHolder.itemQty.setText(String.valueOf(qty));

                            Variant v = item.getVariants().get(0);
                            v.setQty(qty);
                            v.setItem(item.getFoodItem());
                            v.setVeg(item.isVeg());
                            v.setSingleVariant(true);
                            ((DiningActivity) context).updateViewCartButton(v);
                            // update qty in originalObjectList
                            int pos = originalObjectList.indexOf(item);
                            ((FoodItem) originalObjectList.get(pos)).getVariants().get(0).setQty(qty);

                            // When the quantity falls below 1 the row returns to the Add button.
                            // Example: 1 minus 1 is 0, so the plus/minus widget is replaced.
                            if (v.getQty() < 1) {
                                childHolder.viewSwitcher.showPrevious();
                            }
                        } else {
                            // disable view for 1 second
                            Helper.disableAllChildViews((ViewGroup) childHolder.addSubtractWidget);
                            // multiple variants, show sheet
                            ((DiningActivity) context).showVariantsActivity(item);
                            childHolder.addSubtractWidget.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // re-enable view
                                    Helper.enableAllChildViews((ViewGroup) childHolder.addSubtractWidget);
                                }
                            }, 1000);
                        }
                    }
                });
                // Tapping the count blocks the widget for one second in every case, but opens the
                // variants sheet only when the dish has more than one variant.
                childHolder.itemQty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // disable view for 1 second
                        Helper.disableAllChildViews((ViewGroup) childHolder.addSubtractWidget);
                        if (item.getVariants().size() > 1) {
                            // multiple variants, show sheet
                            ((DiningActivity) context).showVariantsActivity(item);
                        }
                        childHolder.addSubtractWidget.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // re-enable view
                                Helper.enableAllChildViews((ViewGroup) childHolder.addSubtractWidget);
                            }
                        }, 1000);
                    }
                });
                // calls addQty functionality if only one variant, else goes to Variants Sheet
                childHolder.addWidget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first tap sets the quantity straight to 1 instead of incrementing
                        // it, and flips the switcher from the Add button to the plus/minus widget.
                        if (item.getVariants().size() <= 1) {
                            childHolder.viewSwitcher.showNext();
                            childHolder.itemQty.setText(String.valueOf(1));

                            Variant v = item.getVariants().get(0);
                            v.setQty(1);
                            v.setItem(item.getFoodItem());
                            v.setVeg(item.isVeg());
                            v.setSingleVariant(true);
                            ((DiningActivity) context).updateViewCartButton(v);
                            // update qty in originalObjectList
                            int pos = originalObjectList.indexOf(item);
                            ((FoodItem) originalObjectList.get(pos)).getVariants().get(0).setQty(1);
                        } else {
                            // disable view for 1 second
                            childHolder.addWidget.setEnabled(false);
                            // multiple variants, show sheet
                            ((DiningActivity) context).showVariantsActivity(item);
                            // Only the Add widget itself is disabled here, not its children as in
                            // the other branches, and it is enabled again after 1000 ms.
                            childHolder.addWidget.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // re-enable view
                                    childHolder.addWidget.setEnabled(true);
                                }
                            }, 1000);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than PARENT or CHILD, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case PARENT:
                View headerView = inflater.inflate(R.layout.food_menu_header_list_item, parent, false);
                viewHolder = new ParentHolder(headerView);
                break;
            case CHILD:
                View itemView = inflater.inflate(R.layout.food_menu_list_item, parent, false);
                // The adapter's context, not the parent's, goes to the holder for the switcher
                // animation.
                viewHolder = new ChildHolder(itemView, context);
                break;
        }
        return viewHolder;
    }

    // ViewHolder for Parent items
    private class ParentHolder extends RecyclerView.ViewHolder {
        private TextView category;
        private TextView categoryItemsCount;

        /**
         * Looks up the title and count views once, so binding needs no view searches.
         */
        private ParentHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.food_category);
            categoryItemsCount = itemView.findViewById(R.id.category_items_count);
        }
    }


    // ViewHolder for Child items
    private class ChildHolder extends RecyclerView.ViewHolder {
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

        /**
         * Resolves every view once and paints the widgets in the theme color; context is needed
         * only to load the fade-in animation.
         */
        private ChildHolder(View itemView, Context context) {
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

            // Each switch between the Add button and the plus/minus widget fades the new child in.
            viewSwitcher.setInAnimation(context, android.R.anim.fade_in);

            // Color.parseColor throws IllegalArgumentException if the theme string is not a color
            // it accepts. The casts below assume a layout in which the Add widget holds a TextView
            // and then a LinearLayout whose first child is a TextView, the plus/minus widget holds
            // three children with the middle one a TextView, and the backgrounds are
            // GradientDrawables. Strokes are 2 pixels wide.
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

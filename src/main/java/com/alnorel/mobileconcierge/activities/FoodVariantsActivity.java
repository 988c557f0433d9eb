/*
 * Lets the user set quantities for a food item's variants and returns the item and the selected
 * variants to the caller. onCreate reads both from the intent, copies earlier selections over the
 * matching entries of the item's own variant list, and hands the item to
 * FoodVariantsRecyclerAdapter. updateAddItemButton keeps selectedFoodVariants in step with a
 * changed variant, relabels the button from the item's total quantity, and on tap returns both as
 * a RESULT_OK result. Variants are matched with equals throughout.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.FoodVariantsRecyclerAdapter;
import com.alnorel.mobileconcierge.model.FoodItem;
import com.alnorel.mobileconcierge.model.Variant;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FoodVariantsActivity extends AppCompatActivity {

    private RecyclerView variantRecyclerView;
    private TextView addItemText;

    private List<Variant> selectedFoodVariants;

    private FoodItem foodItem;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.variants_activity);

        variantRecyclerView = findViewById(R.id.variant_recycler_view);
        addItemText = findViewById(R.id.add_item_text);

        foodItem = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
        selectedFoodVariants = getIntent().getParcelableArrayListExtra(GlobalVar.MODULE_LIST);

        // foodItem is already set here, so this sets the button label and click listener and makes
        // the selection list non-null before any variant changes.
        updateAddItemButton(null);

        if (foodItem != null) {
            if(selectedFoodVariants != null) {
                // Restore previously selected variants into the item's variant list
                List<Variant> intersection = new ArrayList<>(selectedFoodVariants);
                // retainAll keeps only selections equal to one of the item's variants: selections
                // A and B against item variants A and C leave just A, which then replaces the
                // item's A with its saved quantity.
                intersection.retainAll(foodItem.getVariants());

                for (Variant selectedVariant: intersection) {
                    foodItem.getVariants().set(foodItem.getVariants().indexOf(selectedVariant), selectedVariant);
                }
            }

            setDataInViews(foodItem);
        }

        addItemText.setBackground(new ActionButtonDrawable(this));
    }

    public void closeActivity(View view) {
        finish();
        // The exit animation is set after finish() so it applies to this close.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    private void setDataInViews(FoodItem foodItem) {
        TextView itemName = findViewById(R.id.item_name);
        itemName.setText(foodItem.getFoodItem());

        variantRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FoodVariantsRecyclerAdapter foodVariantsRecyclerAdapter = new FoodVariantsRecyclerAdapter(this, foodItem);
        variantRecyclerView.setAdapter(foodVariantsRecyclerAdapter);
    }

    public void updateAddItemButton(Variant variant) {
        if(selectedFoodVariants == null) {
            selectedFoodVariants = new ArrayList<>();
        }

        if(variant != null) {
            // Quantity 0 removes a listed variant, a positive quantity replaces a listed one or
            // appends a new one, and quantity 0 for an unlisted variant changes nothing.
            if (variant.getQty() == 0 && selectedFoodVariants.contains(variant)) {
                selectedFoodVariants.remove(variant);
            } else if (variant.getQty() > 0 && selectedFoodVariants.contains(variant)) {
                int index = selectedFoodVariants.indexOf(variant);
                selectedFoodVariants.set(index, variant);
            } else if (variant.getQty() > 0 && !selectedFoodVariants.contains(variant)) {
                selectedFoodVariants.add(variant);
            }
        }

        if(foodItem != null) {
            int foodItemQty = 0;
            // The label counts the item's variants rather than the selection list: quantities 2
            // and 1 give 3, and the plural form for 3 is chosen.
            for (Variant itemVariant: foodItem.getVariants()) {
                foodItemQty += itemVariant.getQty();
            }

            if (foodItemQty == 0) {
                addItemText.setText(getString(R.string.cancel));
            } else {
                addItemText.setText(getResources().getQuantityString(R.plurals.number_of_add_items, foodItemQty));
            }
        }

        // A fresh listener replaces the previous one on each call.
        addItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launching intent is reused as the result, so its other extras go back too;
                // the selection is copied because putParcelableArrayListExtra takes an ArrayList.
                Intent intent = getIntent();
                intent.putExtra(GlobalVar.MODULE_OBJECT, foodItem);
                if(selectedFoodVariants != null) {
                    intent.putParcelableArrayListExtra(GlobalVar.MODULE_LIST, new ArrayList<>(selectedFoodVariants));
                }
                setResult(RESULT_OK, intent);
                closeActivity(null);
            }
        });
    }
}

/*
 * Draws a tier's benefits as bulleted text rows for the expanding-collection card content list,
 * tinting each bullet with the tier's dark colour. getView uses the convertView pattern. A new row
 * is inflated and styled once, and its child views are cached in a ViewHolder stored as the row's
 * tag. Recycled rows reuse that holder and only get new text and bullet visibility.
 */
package com.alnorel.mobileconcierge.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.TierBenefit;
import com.ramotion.expandingcollection.ECCardContentListItemAdapter;

import java.util.List;

@SuppressLint({"SetTextI18n", "InflateParams"})
public class ProgramBenefitAdapter extends ECCardContentListItemAdapter<TierBenefit> {
    // Applied to the bullet only when a row is created. Recycled rows keep the tint because the
    // value never changes for this adapter.
    private int darkTierColor;

    public ProgramBenefitAdapter(@NonNull final Context context, @NonNull final List<TierBenefit> tierBenefits, int darkTierColor) {
        super(context, R.layout.bullet_list_item, tierBenefits);
        this.darkTierColor = darkTierColor;
    }

    private static class ViewHolder {
        private ImageView bulletIcon;
        private TextView itemText;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (null == view) {
            // Inflated without a parent, so the layout parameters declared on the root of
            // bullet_list_item are not applied.
            @SuppressLint("InflateParams") final View newView = LayoutInflater.from(getContext()).inflate(R.layout.bullet_list_item, null);

            final LinearLayout container = (LinearLayout) newView;
            container.setGravity(Gravity.START);

            holder = new ViewHolder();
            holder.bulletIcon = newView.findViewById(R.id.list_item_bullet);
            holder.bulletIcon.setColorFilter(darkTierColor);

            holder.itemText = newView.findViewById(R.id.list_item_text);
            holder.itemText.setTypeface(Helper.getTypeface("fonts/montserratlight.otf"));
            // The one-argument setTextSize uses scaled pixels, so this is 13sp.
            holder.itemText.setTextSize(13);
            holder.itemText.setFocusableInTouchMode(true);
            holder.itemText.setFocusable(true);
            holder.itemText.setIncludeFontPadding(false);
            
            newView.setTag(holder);
            view = newView;
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // getItem reads from the list handed to the superclass constructor.
        final TierBenefit item = getItem(position);
        final String itemDesc = item.getBenefit();
        // A null benefit shows an empty row with no bullet.
        if (null != itemDesc) {
            holder.itemText.setText(itemDesc);
            // A benefit of exactly four line breaks keeps the height of its text but hides the
            // bullet. INVISIBLE, unlike GONE, still reserves the bullet's space.
            if ("\n\n\n\n".equals(itemDesc)) {
                holder.bulletIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.bulletIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.itemText.setText("");
            holder.bulletIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}

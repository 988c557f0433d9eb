/*
 * Shows one tab of loyalty vouchers, taking a voucher list and a header string from the arguments.
 * The header is compared with the "available" and "my vouchers" strings to choose between an
 * available-voucher adapter and a claimed-voucher adapter. The chosen adapter gets this fragment
 * and is wrapped in an alpha-in animation adapter. The vouchers list, the unwrapped adapter and
 * the RecyclerView are kept in fields so that addItemToList, scrollToPosition and the two getters
 * can work on the same list and views after onActivityCreated.
 */
package com.alnorel.mobileconcierge.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.AvailableVoucherRecyclerAdapter;
import com.alnorel.mobileconcierge.adapters.ClaimedVoucherRecyclerAdapter;
import com.alnorel.mobileconcierge.model.LoyaltyVoucher;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInBottomAnimator;

public class LoyaltyVouchersFragment extends Fragment {
    private static final String ARG_VOUCHERS = "vouchers_list";
    private static final String ARG_HEADER = "header";
    private RecyclerView voucherRecyclerView;
    /**
     * The unwrapped voucher adapter. The RecyclerView itself holds the AlphaInAnimationAdapter
     * wrapper around it, and this field stays null when the header matches neither string.
     */
    private RecyclerView.Adapter adapter;
    /**
     * The list restored from the arguments and given to the adapter, which addItemToList later
     * inserts into.
     */
    private List<LoyaltyVoucher> vouchers;

    public LoyaltyVouchersFragment() {
    }

    public static LoyaltyVouchersFragment newInstance(List<LoyaltyVoucher> vouchers, String header) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_VOUCHERS, new ArrayList<>(vouchers));
        args.putString(ARG_HEADER, header);
        LoyaltyVouchersFragment fragment = new LoyaltyVouchersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            // Uses the history tab's layout and view ids, inflated in onCreateView.
            voucherRecyclerView = getView().findViewById(R.id.requests_recycler_view);
            LinearLayout errorContainer = getView().findViewById(R.id.error_container);
            ImageView errorImage = getView().findViewById(R.id.error_icon);
            FloatingActionButton retry = getView().findViewById(R.id.retry);
            TextView errorMessage = getView().findViewById(R.id.error_message);
            vouchers = getArguments().getParcelableArrayList(ARG_VOUCHERS);
            String header = getArguments().getString(ARG_HEADER);

            voucherRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            voucherRecyclerView.setHasFixedSize(true);


            // New items scale in from the bottom with an overshoot tension of 1, and each add
            // animation lasts 1000 ms.
            ScaleInBottomAnimator animator = new ScaleInBottomAnimator(new OvershootInterpolator(1f));
            voucherRecyclerView.setItemAnimator(animator);
            voucherRecyclerView.getItemAnimator().setAddDuration(1000);

            // With a null list, no adapter is set and the list and error panels keep the
            // visibility from the layout.
            if (vouchers != null) {
                voucherRecyclerView.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);

                // The header must equal one of the two resource strings exactly, otherwise no
                // adapter is attached. A null header throws a NullPointerException here.
                if (header.equals(getString(R.string.available))) {
                    adapter = new AvailableVoucherRecyclerAdapter(getActivity(), vouchers, this);
                    voucherRecyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                } else if (header.equals(getString(R.string.my_vouchers))) {
                    adapter = new ClaimedVoucherRecyclerAdapter(getActivity(), vouchers, this);
                    voucherRecyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));
                }

                // An empty list still gets its adapter before the empty panel is shown, so
                // addItemToList can insert into it later.
                if (vouchers.isEmpty()) {
                    voucherRecyclerView.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.no_request);
                    errorMessage.setText(getString(R.string.no_vouchers_found));
                    retry.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Requires that onActivityCreated has already set up a non-null list and an adapter, and that
     * position is between 0 and the list size. For example, inserting 2 vouchers at position 0
     * into a list of 3 gives 5 items and notifies the range (0, 2).
     */
    public void addItemToList(List<LoyaltyVoucher> loyaltyVouchers, int position) {

        vouchers.addAll(position, loyaltyVouchers);
        // Makes the list visible again in case the empty-list branch had hidden it.
        voucherRecyclerView.setVisibility(View.VISIBLE);
        // getAdapter() returns the alpha-in wrapper, and the one-second scale-in animator runs for
        // the inserted range.
        voucherRecyclerView.getAdapter().notifyItemRangeInserted(position, loyaltyVouchers.size());
    }


    /**
     * The scroll is posted to the view's message queue and runs 200 ms later. position is final so
     * the Runnable can capture it.
     */
    public void scrollToPosition(final int position) {
        voucherRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                voucherRecyclerView.smoothScrollToPosition(position);
            }
        }, 200);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_tab, container, false);
    }

    /**
     * Returns the unwrapped adapter, not the wrapper set on the RecyclerView, and returns null
     * when no header matched.
     */
    public RecyclerView.Adapter getRecyclerAdapter() {
        return adapter;
    }

    public RecyclerView getVoucherRecyclerView() {
        return voucherRecyclerView;
    }
}

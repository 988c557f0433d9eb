/*
 * Shows one tab of request history, built from a list of Request objects and a header string
 * passed as arguments. onActivityCreated either shows the list or swaps it for an empty-history
 * panel with the retry button hidden. In both cases it then attaches a RequestsAdapter given the
 * list and the header.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.RequestsAdapter;
import com.alnorel.mobileconcierge.model.Request;

import java.util.ArrayList;
import java.util.List;

public class HistoryTabFragment extends Fragment {
    private static final String ARG_REQUEST_LIST = "request_list";
    private static final String ARG_HEADER = "header";

    /**
     * Android needs this no-argument constructor to recreate the fragment, so the data travels
     * only through newInstance's arguments.
     */
    public HistoryTabFragment() {
    }

    public static HistoryTabFragment newInstance(List<Request> requestList, String header) {
        Bundle args = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the incoming List is copied into one. A
        // null requestList throws a NullPointerException here.
        args.putParcelableArrayList(ARG_REQUEST_LIST, new ArrayList<>(requestList));
        args.putString(ARG_HEADER, header);
        HistoryTabFragment fragment = new HistoryTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            RecyclerView requestRecyclerView = getView().findViewById(R.id.requests_recycler_view);
            LinearLayout errorContainer = getView().findViewById(R.id.error_container);
            ImageView errorImage = getView().findViewById(R.id.error_icon);
            FloatingActionButton retry = getView().findViewById(R.id.retry);
            TextView errorMessage = getView().findViewById(R.id.error_message);
            // getArguments() is not checked here, so creating the fragment without newInstance
            // causes a NullPointerException.
            List<Request> requestList = getArguments().getParcelableArrayList(ARG_REQUEST_LIST);
            String header = getArguments().getString(ARG_HEADER);

            requestRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            requestRecyclerView.setHasFixedSize(true);

            // A null list and an empty list get the same empty-history panel. For example, an
            // empty list hides the RecyclerView and shows the no_request icon with the "history is
            // empty" text.
            if (requestList == null || requestList.isEmpty()) {
                requestRecyclerView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.no_request);
                errorMessage.setText(getString(R.string.history_is_empty));
                retry.setVisibility(View.GONE);
            } else {
                requestRecyclerView.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
            }

            // The adapter is attached in both branches, so it receives the list even when that
            // list is null or empty.
            RequestsAdapter historyAdapter = new RequestsAdapter(getActivity(), requestList, header);
            requestRecyclerView.setAdapter(historyAdapter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_tab, container, false);
    }

}

/*
 * Shows the questions of one FeedbackHeader in a RecyclerView, one tab per header. newInstance
 * stores the header and a last-tab flag in the arguments. onActivityCreated reads the header back
 * and attaches a FeedbackAdapter over its feedback list.
 */
package com.alnorel.mobileconcierge.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.FeedbackAdapter;
import com.alnorel.mobileconcierge.model.FeedbackHeader;

public class FeedbackTabFragment extends Fragment {
    private static final String ARG_FEEDBACK_HEADER = "arg_feedback_header";
    private static final String ARG_LAST_TAB = "arg_last_tab";

    /**
     * Needed so Android can recreate the fragment, with its input kept in the arguments set by
     * newInstance.
     */
    public FeedbackTabFragment() {
    }

    public static FeedbackTabFragment newInstance(FeedbackHeader feedbackHeader, boolean lastTab) {
        Bundle args = new Bundle();
        FeedbackTabFragment fragment = new FeedbackTabFragment();
        args.putParcelable(ARG_FEEDBACK_HEADER, feedbackHeader);
        args.putBoolean(ARG_LAST_TAB, lastTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            RecyclerView feedbackQuestionsList = getView().findViewById(R.id.feedback_questions_list);
            // Item changes do not change the RecyclerView's own size, so it skips re-measuring
            // itself.
            feedbackQuestionsList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            feedbackQuestionsList.setLayoutManager(linearLayoutManager);

            if (getArguments() != null) {
                FeedbackHeader feedbackHeader = getArguments().getParcelable(ARG_FEEDBACK_HEADER);

                // If the header or its feedback list is missing, no adapter is set and the list
                // stays empty, with no message shown.
                if (feedbackHeader != null && feedbackHeader.getFeedbackList() != null) {
                    FeedbackAdapter feedbackAdapter = new FeedbackAdapter(getActivity(), feedbackHeader.getFeedbackList());
                    feedbackQuestionsList.setAdapter(feedbackAdapter);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_tab, container, false);
    }

}

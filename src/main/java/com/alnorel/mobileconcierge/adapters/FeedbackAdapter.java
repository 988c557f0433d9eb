/*
 * Shows a feedback form as a list in which each item is either a rating question answered with
 * five like buttons or a free-text question answered in an EditText, and writes each answer
 * straight back into its Feedback object. getItemViewType picks a view type from the item's
 * question type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * and attaches listeners. Rating taps go through setRatingClickListeners, which leaves at most one
 * button liked and stores the rating, while text edits are copied by a TextWatcher. The Feedback
 * list is shared by reference, so the caller reads the answers from that same list.
 */
package com.alnorel.mobileconcierge.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.Feedback;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; getItemViewType returns -1 for a null item, which falls to the default
     * branches and gets the rating layout.
     */
    private final int QUESTION_RATING = 1;
    private final int QUESTION_NON_RATING = 2;
    private List<Feedback> dataSet;
    private Context context;

    public FeedbackAdapter(Context context, List<Feedback> feedbackList) {
        this.context = context;
        dataSet = feedbackList;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * A non-null item needs a non-null question type, since equals is called on it; an item whose
     * type equals GlobalVar.TYPE_RATING gives 1 and any other type gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        /*
         * Check the question type of the feedback “questionType” if its
         * Rating then inflate “FeedbackRatingViewHolder” then else
         * “FeedbackNonRatingViewHolder”.
         */
        return dataSet.get(position) != null ? dataSet.get(position).getQuestionType().equals(GlobalVar.TYPE_RATING) ?
                QUESTION_RATING : QUESTION_NON_RATING : -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's view type, which was fixed when the holder was created, so each
        // branch's cast matches the holder's class.
        switch (holder.getItemViewType()) {
            // Rating question type: bind the Rating View Holder
            case QUESTION_RATING:
                final FeedbackRatingViewHolder feedbackRatingViewHolder = (FeedbackRatingViewHolder) holder;
                feedbackRatingViewHolder.questionText.setText(dataSet.get(position).getQuestion());
                // These listeners write to the item at this bound position, not at the holder's
                // position at tap time.
                setRatingClickListeners(feedbackRatingViewHolder, position);
                // A recycled row may still show an earlier question's rating, so every button is
                // cleared first.
                feedbackRatingViewHolder.ratingOneButton.setLiked(false);
                feedbackRatingViewHolder.ratingTwoButton.setLiked(false);
                feedbackRatingViewHolder.ratingThreeButton.setLiked(false);
                feedbackRatingViewHolder.ratingFourButton.setLiked(false);
                feedbackRatingViewHolder.ratingFiveButton.setLiked(false);
                // Check the rating and set accordingly
                switch (dataSet.get(position).getRating()) {
                    case 1:
                        feedbackRatingViewHolder.ratingOneButton.setLiked(true);
                        break;
                    case 2:
                        feedbackRatingViewHolder.ratingTwoButton.setLiked(true);
                        break;
                    case 3:
                        feedbackRatingViewHolder.ratingThreeButton.setLiked(true);
                        break;
                    case 4:
                        feedbackRatingViewHolder.ratingFourButton.setLiked(true);
                        break;
                    case 5:
                        feedbackRatingViewHolder.ratingFiveButton.setLiked(true);
                        break;
                    // A rating of 0, meaning no choice, or any value outside 1 to 5 leaves all
                    // five buttons cleared.
                    default:
                        break;
                }
                break;
            // Non Rating question type: bind the Non Rating View Holder
            case QUESTION_NON_RATING:
                final FeedbackNonRatingViewHolder feedbackNonRatingViewHolder = (FeedbackNonRatingViewHolder) holder;
                feedbackNonRatingViewHolder.questionText.setText(dataSet.get(position).getQuestion());
                // The field is filled from the stored answer so a recycled row shows this item's
                // text.
                feedbackNonRatingViewHolder.answerInput.setText(dataSet.get(position).getText());
                feedbackNonRatingViewHolder.answerInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each change copies the whole text into the item at the holder's current
                        // adapter position.
                        dataSet.get(feedbackNonRatingViewHolder.getAdapterPosition()).setText(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                break;
            default:
                // The default branch serves view type -1, which onCreateViewHolder builds with the
                // rating layout, so this cast holds.
                FeedbackRatingViewHolder ratingViewHolder = (FeedbackRatingViewHolder) holder;
                // A null item has no question to show and no rating to store.
                if (dataSet.get(position) != null) {
                    ratingViewHolder.questionText.setText(dataSet.get(position).getQuestion());
                    setRatingClickListeners(ratingViewHolder, position);
                }
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case QUESTION_RATING:
                view = inflater.inflate(R.layout.feedback_rating_list_item, parent, false);
                viewHolder = new FeedbackRatingViewHolder(view);
                break;
            case QUESTION_NON_RATING:
                view = inflater.inflate(R.layout.feedback_non_rating_list_item, parent, false);
                // Only the text holder takes the context, which it uses to style its input border.
                viewHolder = new FeedbackNonRatingViewHolder(view, context);
                break;
            // Unknown types, including -1 for a null item, reuse the rating layout that the
            // default case of onBindViewHolder expects.
            default:
                view = inflater.inflate(R.layout.feedback_rating_list_item, parent, false);
                viewHolder = new FeedbackRatingViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Binds the five buttons as a single choice: liking button n clears the other four and stores
     * n as the rating, and unliking any button stores 0. For example, liking three while two is
     * liked clears two and sets the rating to 3. position is the value passed at bind time and is
     * captured by each listener.
     */
    private void setRatingClickListeners(final FeedbackRatingViewHolder holder, final int position) {
        holder.ratingOneButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                holder.ratingTwoButton.setLiked(false);
                holder.ratingThreeButton.setLiked(false);
                holder.ratingFourButton.setLiked(false);
                holder.ratingFiveButton.setLiked(false);
                dataSet.get(position).setRating(1);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dataSet.get(position).setRating(0);
            }
        });
        holder.ratingTwoButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                holder.ratingOneButton.setLiked(false);
                holder.ratingThreeButton.setLiked(false);
                holder.ratingFourButton.setLiked(false);
                holder.ratingFiveButton.setLiked(false);
                dataSet.get(position).setRating(2);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dataSet.get(position).setRating(0);
            }
        });
        holder.ratingThreeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                holder.ratingTwoButton.setLiked(false);
                holder.ratingOneButton.setLiked(false);
                holder.ratingFourButton.setLiked(false);
                holder.ratingFiveButton.setLiked(false);
                dataSet.get(position).setRating(3);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dataSet.get(position).setRating(0);
            }
        });
        holder.ratingFourButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                holder.ratingTwoButton.setLiked(false);
                holder.ratingThreeButton.setLiked(false);
                holder.ratingOneButton.setLiked(false);
                holder.ratingFiveButton.setLiked(false);
                dataSet.get(position).setRating(4);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dataSet.get(position).setRating(0);
            }
        });
        holder.ratingFiveButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                holder.ratingTwoButton.setLiked(false);
                holder.ratingThreeButton.setLiked(false);
                holder.ratingFourButton.setLiked(false);
                holder.ratingOneButton.setLiked(false);
                dataSet.get(position).setRating(5);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dataSet.get(position).setRating(0);
            }
        });
    }

    /**
     * Holder for free-text questions; its constructor styles the answer field and controls when it
     * can take focus.
     */
    private static class FeedbackNonRatingViewHolder extends RecyclerView.ViewHolder {

        TextView questionText;
        EditText answerInput;

        @SuppressLint("ClickableViewAccessibility")
        private FeedbackNonRatingViewHolder(View itemView, Context context) {
            super(itemView);
            questionText = itemView.findViewById(R.id.feedback_question);
            answerInput = itemView.findViewById(R.id.feedback_answer);
            // The rounded border drawable gets a 1-pixel stroke in grey_black before it becomes
            // the field's background.
            GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.grey_roundedborder_transparent);
            gradientDrawable.setStroke(1, ContextCompat.getColor(context, R.color.grey_black));
            answerInput.setBackground(gradientDrawable);
            // Focus is cleared when the row is built, and the touch listener below makes the field
            // focusable again on touch.
            answerInput.clearFocus();
            // Returning false lets the touch continue to the EditText's own handling after it is
            // made focusable; the lint suppression covers this listener not calling performClick.
            answerInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    return false;
                }
            });
        }
    }

    /**
     * Holder for rating questions and for null items; it keeps the question label and the five
     * like buttons for ratings 1 to 5.
     */
    private static class FeedbackRatingViewHolder extends RecyclerView.ViewHolder {
        TextView questionText;
        LikeButton ratingOneButton, ratingTwoButton, ratingThreeButton, ratingFourButton, ratingFiveButton;

        private FeedbackRatingViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.feedback_question);
            ratingOneButton = itemView.findViewById(R.id.rating1);
            ratingTwoButton = itemView.findViewById(R.id.rating2);
            ratingThreeButton = itemView.findViewById(R.id.rating3);
            ratingFourButton = itemView.findViewById(R.id.rating4);
            ratingFiveButton = itemView.findViewById(R.id.rating5);
        }
    }
}

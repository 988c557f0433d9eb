/*
 * Checks the hotel survey screen: its tabs of questions, that sending needs at least one answer,
 * that ratings and text answers reach the hotel, and that a failed send leaves the survey open to
 * send again. Answers are given through the rows of the tabs now laid out, found by question text
 * with rows(), and after sending, the hotel's stored answers are read back with Servers.call and
 * matched by question. Rows must be looked up again after a tab change or a rebind, since rows()
 * only sees the row views attached at that moment.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import servers.Servers;

import static com.alnorel.mobileconcierge.activities.LoginActivityTest.idle;
import static com.alnorel.mobileconcierge.activities.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTabActivityTest {

    /** The question rows of the survey tab now shown, by question. */
    private static Map<String, View> rows(FeedbackTabActivity survey) {
        ViewPager pager = survey.findViewById(R.id.viewpager);
        Map<String, View> rows = new HashMap<>();
        // Walks each page the pager has laid out, then each row view attached to that page's list;
        // rows scrolled off or on pages not yet built are not found.
        for (int k = 0; k < pager.getChildCount(); k++) {
            RecyclerView list = pager.getChildAt(k).findViewById(R.id.feedback_questions_list);
            for (int r = 0; r < list.getChildCount(); r++) {
                View row = list.getChildAt(r);
                // Keyed by question text, so two rows with the same question keep only the last
                // one found.
                rows.put(((TextView) row.findViewById(R.id.feedback_question)).getText().toString(), row);
            }
        }
        return rows;
    }

    @Test
    public void j10_hotelSurveyByTabsIsSubmitted() {
        TestSupport.signIn();
        DashboardActivity dashboard = TestSupport.dashboard();
        Intent opened = TestSupport.open(dashboard, "Feedback");
        assertEquals(FeedbackTabActivity.class.getName(), opened.getComponent().getClassName());
        FeedbackTabActivity survey = Robolectric.buildActivity(FeedbackTabActivity.class, opened).setup().get();
        // Lets the tabs and their lists lay out before they are read.
        idle(500);
        TabLayout tabs = survey.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Stay", tabs.getTabAt(0).getText().toString());
        assertEquals("Dining", tabs.getTabAt(1).getText().toString());

        // Sending with nothing answered is refused with a toast, and the survey stays open.
        survey.findViewById(R.id.submit_feedback).performClick();
        waitForToast(survey.getString(R.string.please_fill_survey_before_sending));

        rows(survey).get("How was your check-in?").findViewById(R.id.rating4).performClick();
        ((EditText) rows(survey).get("What could we do better?").findViewById(R.id.feedback_answer)).setText("More towels");
        // The food question is on the Dining tab, so after switching and idling the rows are
        // looked up again.
        tabs.getTabAt(1).select();
        idle(500);
        rows(survey).get("How was the food?").findViewById(R.id.rating5).performClick();
        survey.findViewById(R.id.submit_feedback).performClick();

        waitForToast("Thank you for your 3 answers, Asha Rao");
        assertTrue(survey.isFinishing());
        Map<String, String> answers = new HashMap<>();
        for (JsonElement e : JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/surveys?email="
                + TestSupport.GUEST_EMAIL, null)).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            // Builds one string per answer: its rating, then a space and the text if any; a
            // text-only answer comes back with rating 0, as in "0 More towels".
            answers.put(a.get("question").getAsString(), a.get("rating").getAsInt() + (a.get("text").isJsonNull() ? "" : " " + a.get("text").getAsString()));
        }
        assertEquals(3, answers.size());
        assertEquals("4", answers.get("How was your check-in?"));
        assertEquals("0 More towels", answers.get("What could we do better?"));
        assertEquals("5", answers.get("How was the food?"));
    }

    /** The survey as the dashboard's Feedback tile opens it. */
    private static FeedbackTabActivity survey() {
        FeedbackTabActivity survey = Robolectric.buildActivity(FeedbackTabActivity.class, TestSupport.fromDashboard("Feedback")).setup().get();
        // Idling lets the survey's pages and rows lay out before callers look them up.
        idle(500);
        return survey;
    }

    /** The answers the hotel holds from the guest, question to rating. */
    private static Map<String, Integer> ratings() {
        Map<String, Integer> ratings = new HashMap<>();
        for (JsonElement e : JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/surveys?email="
                + TestSupport.GUEST_EMAIL, null)).getAsJsonArray())
            ratings.put(e.getAsJsonObject().get("question").getAsString(), e.getAsJsonObject().get("rating").getAsInt());
        return ratings;
    }

    @Test
    public void aRatingRowBoundToAnotherQuestionShowsThatQuestionsRating() {
        TestSupport.signIn();
        FeedbackTabActivity survey = survey();
        View row = rows(survey).get("How was your check-in?");
        row.findViewById(R.id.rating4).performClick();
        // The row's parent is the question list, whose adapter can rebind the row's holder.
        RecyclerView list = (RecyclerView) row.getParent();
        // The check-in's row, bound again to the unrated room question as a scrolled list does.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals("How clean was your room?", ((TextView) row.findViewById(R.id.feedback_question)).getText().toString());
        // The star clicked on the rebound row must go to the room question and leave check-in at
        // 4, so two answers of 4 each are sent.
        row.findViewById(R.id.rating4).performClick();
        survey.findViewById(R.id.submit_feedback).performClick();

        waitForToast("Thank you for your 2 answers, Asha Rao");
        assertEquals(Integer.valueOf(4), ratings().get("How was your check-in?"));
        assertEquals(Integer.valueOf(4), ratings().get("How clean was your room?"));
    }

    @Test
    public void aSurveyWithAnEmptyEntryShowsAndSendsTheOtherQuestions() {
        TestSupport.signIn();
        // The questions array holds a null entry before the real question; the survey must skip it
        // and still send the one rating.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), FeedbackTabActivity.class).putExtra(GlobalVar.MODULE_JSON_KEY,
                "[{\"id\":1,\"name\":\"stay\",\"questions\":[null,{\"id\":101,\"question\":\"How was your check-in?\",\"question_type\":\"rateable\"}]}]");
        FeedbackTabActivity survey = Robolectric.buildActivity(FeedbackTabActivity.class, opened).setup().get();
        idle(500);
        rows(survey).get("How was your check-in?").findViewById(R.id.rating3).performClick();
        survey.findViewById(R.id.submit_feedback).performClick();

        waitForToast("Thank you for your 1 answer, Asha Rao");
        // Map.of requires the stored answers to be exactly this one question and rating.
        assertEquals(Map.of("How was your check-in?", 3), ratings());
    }

    @Test
    public void aGatewayErrorPageOnSendingGivesTheSurveyBackToSendAgain() {
        TestSupport.signIn();
        FeedbackTabActivity survey = survey();
        rows(survey).get("How was your check-in?").findViewById(R.id.rating5).performClick();
        // Survey sends fail at the gateway from here until the down list is cleared.
        TestSupport.gateway("down=feedback");
        survey.findViewById(R.id.submit_feedback).performClick();
        // The submit button showing again marks the end of the failed send; the tabs stay and the
        // screen does not finish.
        TestSupport.waitFor(() -> survey.findViewById(R.id.submit_feedback).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, survey.findViewById(R.id.tab_container).getVisibility());
        assertFalse(survey.isFinishing());

        TestSupport.gateway("down=");
        survey.findViewById(R.id.submit_feedback).performClick();
        waitForToast("Thank you for your 1 answer, Asha Rao");
        assertTrue(survey.isFinishing());
    }
}

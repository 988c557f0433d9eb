/*
 * Tests check that the reward program's FAQ and terms menu items each start a WebViewActivity.
 * That activity loads the hotel's page address by its short code and shows the page's own title.
 * page clicks the menu item and builds the activity from the intent that Robolectric recorded.
 * loaded reads the last URL from the WebView shadow, which does not render anything. body then
 * fetches that address over HTTP so the test can check what the portal serves there.
 */
package com.alnorel.mobileconcierge.activities;

import android.webkit.WebView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Opens the page the reward program's menu item leads to. */
    private static WebViewActivity page(RewardProgramActivity program, int item) {
        shadowOf(program).clickMenuItem(item);
        // The menu click only records the intent to start an activity, so the WebViewActivity is
        // built from that recorded intent.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(program).getNextStartedActivity()).setup().get();
    }

    private static String loaded(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** What the portal serves at that address. */
    private static String body(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Requires status 200 before reading, so an error page cannot pass the content checks.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void j23_faqAndTermsFromTheRewardProgramMenu() throws Exception {
        TestSupport.signIn();
        DashboardActivity dashboard = TestSupport.dashboard();
        dashboard.findViewById(R.id.menu_reward_program).performClick();
        RewardProgramActivity program = Robolectric.buildActivity(RewardProgramActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();

        // Each page is the hotel's own, by its short code, under its own title.
        WebViewActivity faq = page(program, R.id.faqs);
        assertEquals("https://portal.example/faq/ARAVALI", loaded(faq));
        assertEquals("FAQs", faq.getSupportActionBar().getTitle().toString());
        assertTrue(body(loaded(faq)).contains("<h1>Frequently asked questions</h1><h3>How do I earn points?</h3>"));
        WebViewActivity tnc = page(program, R.id.tandc);
        assertEquals("https://portal.example/tnc/ARAVALI", loaded(tnc));
        assertEquals("Terms and conditions", tnc.getSupportActionBar().getTitle().toString());
        assertTrue(body(loaded(tnc)).contains("<h1>Terms and conditions</h1><p>Aravali Circle is open to guests aged 18 and over.</p>"));
    }
}

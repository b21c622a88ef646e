/*
 * Drives the feedback and about screens under Robolectric, reached the way a user reaches them.
 * Each test starts the app with permissions granted, clicks a menu item on the record screen and
 * builds the activity from the intent that click started. Feedback travels to the FeedbackServer,
 * whose received form fields are then checked by name. The request and its answer happen off the
 * main thread, so the test sleeps and idles the main looper until the screen finishes. The about
 * test checks the shown texts and the intents that the email and mobile taps start.
 */
package com.ixritra.design;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ixritra.R;
import com.ixritra.stubs.FeedbackServer;
import com.ixritra.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {

    /** One server for the run: ApiClient keeps the base URL that it first read. */
    private static FeedbackServer server;

    @Before
    public void pointApiClientAtStandInServer() throws Exception {
        // The null check makes the first test create the server and lets later tests reuse it. A
        // server made per test would get an address that ApiClient never reads again.
        if (server == null) {
            server = new FeedbackServer(0);
            // The property must be set before ApiClient first builds its client, which is before
            // any feedback is sent in this run.
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    /**
     * Each call starts a fresh app through AppStart.startAllowed. setup takes the target through
     * create, start and resume, as a system launch would.
     */
    private static <T extends Activity> T openFromMenu(int itemId, Class<T> screen) throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        shadowOf(recorder).clickMenuItem(itemId);
        return Robolectric.buildActivity(screen, shadowOf(recorder).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void feedbackReachesTheServerAndItsAnswerShows() throws Exception {
        ActivityFeedback feedback = openFromMenu(R.id.feedback, ActivityFeedback.class);
        type(feedback, R.id.activity_feedback_et_name, "Asha");
        type(feedback, R.id.activity_feedback_et_mobile, "9876543210");
        type(feedback, R.id.activity_feedback_et_email, "asha@mail.example");
        type(feedback, R.id.activity_feedback_et_message, "Clear sound");
        // The count taken before the click picks out this test's entry, even if an earlier test in
        // the run already sent feedback to the shared server.
        int before = server.feedbacks.size();
        feedback.findViewById(R.id.activity_feedback_btn_submit).performClick();
        // The callback reaches the main looper only after the round trip on another thread. The
        // loop therefore sleeps and drains the looper up to 100 times of 50 ms, about five
        // seconds, stopping once finish has been called.
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(feedback.isFinishing());
        // The toast shows the server's Message as sent, not a string resource of the app.
        assertEquals("Thank you Asha, your feedback is saved", ShadowToast.getTextOfLatestToast());
        Map<String, String> got = server.feedbacks.get(before);
        assertEquals(Constants.FeedbackApiKey, got.get("API_KEY"));
        assertEquals("Voice Recorder", got.get("AppName"));
        assertEquals("1.0", got.get("VersionNo"));
        assertEquals("Android", got.get("Platform"));
        assertEquals("Asha", got.get("PersonName"));
        assertEquals("9876543210", got.get("Mobile"));
        assertEquals("asha@mail.example", got.get("Email"));
        assertEquals("Clear sound", got.get("Message"));
        // Only "Android" is fixed in the device line; the maker, model and release vary by
        // environment.
        assertTrue(got.get("Remarks").contains("Android"));
    }

    @Test
    public void emptyFeedbackMessageIsRefusedAndNothingSent() throws Exception {
        ActivityFeedback feedback = openFromMenu(R.id.feedback, ActivityFeedback.class);
        type(feedback, R.id.activity_feedback_et_name, "Asha");
        // Spaces only: trim leaves nothing, so the message check refuses it.
        type(feedback, R.id.activity_feedback_et_message, "  ");
        int before = server.feedbacks.size();
        feedback.findViewById(R.id.activity_feedback_btn_submit).performClick();
        // The fixed wait gives a wrongly sent request time to reach the server before the counts
        // are compared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        EditText message = feedback.findViewById(R.id.activity_feedback_et_message);
        assertEquals(feedback.getString(R.string.enter_message), message.getError().toString());
        assertEquals(before, server.feedbacks.size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutUsShowsVersionAndContactsThatMailAndDial() throws Exception {
        ActivityDeveloper about = openFromMenu(R.id.about_us, ActivityDeveloper.class);
        TextView email = about.findViewById(R.id.activity_developer_tv_email);
        TextView mobile = about.findViewById(R.id.activity_developer_tv_mobile);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.activity_developer_tv_version)).getText().toString());
        assertEquals(Constants.ASWDCEmailAddress, email.getText().toString());
        assertEquals(Constants.AdminMobileNo, mobile.getText().toString());

        email.performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + Constants.ASWDCEmailAddress), mail.getData());
        mobile.performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + Constants.AdminMobileNo), dial.getData());
    }
}

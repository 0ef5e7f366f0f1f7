/*
 * Drives the feedback form end to end: the game activity opens it through ULFeedbackActivity.open,
 * and the intent it launched builds the form. commitWith fills both fields, clicks commit and
 * checks the newest toast. Three incomplete submissions must each leave the form open with a toast
 * of their own. A complete one sets result code 1000 with a true "commit" extra and finishes the
 * form. The uploaded body is then polled from EmailRoutes.FEEDBACK until it appears.
 */
package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.norrovia.R;
import example.GameActivity;
import stubserver.EmailRoutes;

@RunWith(RobolectricTestRunner.class)
public class ULFeedbackActivityTest {

    private static void commitWith(ULFeedbackActivity form, String title, String content, String toast) {
        ((EditText) form.findViewById(R.id.ul_feedback_edit_title)).setText(title);
        ((EditText) form.findViewById(R.id.ul_feedback_edit_content)).setText(content);
        form.findViewById(R.id.ul_feedback_btn_commit).performClick();
        // Idling runs any work the click queued on the main thread before the latest toast is
        // read; only the newest toast is compared, so earlier ones from previous calls don't
        // matter.
        ShadowLooper.idleMainLooper();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formRefusesEmptyFieldsAndSendsAFilledOne() throws Exception {
        EmailRoutes.install();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ULFeedbackActivity.open(game, "Feedback", "bug", 7);
        // open starts the form for a result, and the shadow hands back that exact intent, so the
        // form is built with the same extras; this is how "Feedback" reaches the form's heading.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        ULFeedbackActivity form = Robolectric.buildActivity(ULFeedbackActivity.class, intent).setup().get();
        assertEquals("Feedback", ((TextView) form.findViewById(R.id.ul_feedback_title)).getText().toString());

        commitWith(form, "", "", "请输入标题和内容");
        commitWith(form, "", "body", "请输入标题");
        commitWith(form, "Crash", "", "请输入内容");
        assertTrue(!form.isFinishing());

        // A nanoTime suffix makes the content unique, so a matching body in FEEDBACK is this run's
        // submission and not one left by another test.
        String content = "crash at " + System.nanoTime();
        commitWith(form, "Crash", content, "提交成功");
        assertEquals(1000, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("commit", false));
        assertTrue(form.isFinishing());

        JsonObject received = null;
        // The upload completes asynchronously, so the test scans for up to 800 rounds of 25 ms
        // (about 20 s) and idles the main looper between rounds; if nothing matches, received
        // stays null and the first assertion below throws.
        for (int i = 0; i < 800 && received == null; i++) {
            for (JsonObject body : EmailRoutes.FEEDBACK) {
                if (content.equals(body.getString("content", ""))) {
                    received = body;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals("Crash", received.getString("title", ""));
        assertEquals("bug", received.getString("type", ""));
        assertEquals("10001", received.getString("gameId", ""));
    }
}

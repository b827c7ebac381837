/*
 * Walks the exit sequence of OpeningActivity. Back opens the push question, and answering it
 * stores the preference and leads to the review prompt. Closing the prompt leads to the closing
 * message, and dismissing that finishes the activity. Each step is found by its fragment tag after
 * idling the main looper, so a missing step shows up as a null dialog. The stored push answer
 * changes the sequence for the next activity in the same test.
 */
package jp.co.norlarel.mamedroid.fudemameapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.fudemame.fudeandroid.R;

/** Leaving the top screen: the push question, the review prompt, then the closing message. */
@RunWith(RobolectricTestRunner.class)
public class OpeningActivityLeavingTest {

    private static DialogFragment shown(FragmentManager manager, String tag) {
        // Idles first so committed fragment transactions and the effects of earlier clicks have
        // been processed.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    @Test
    public void backAsksForPushThenReviewThenShowsClosingMessageAndFinishes() {
        OpeningActivity activity = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();

        activity.onBackPressed();
        // Yes on the push question stores is_show_push_notification as true.
        shown(manager, "push_notification_dialog").getDialog().findViewById(R.id.button_yes).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_show_push_notification", false));

        shown(manager, "review_dialog").getDialog().findViewById(R.id.close_button).performClick();
        // The closing message must be dismissed before the activity finishes; the idle that
        // follows lets the dismissal run.
        shown(manager, "ending_message_fragment_1").dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Once push is allowed, leaving again skips the push question.
        OpeningActivity again = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        again.onBackPressed();
        // The second activity reads the same preferences, sees the stored true and shows no push
        // question.
        assertNull(shown(again.getSupportFragmentManager(), "push_notification_dialog"));
    }

    /** Back on the review prompt goes on to the closing message, as its close button does. */
    @Test
    public void backOnTheReviewPromptGoesOnToTheClosingMessage() {
        OpeningActivity activity = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        activity.onBackPressed();
        shown(manager, "push_notification_dialog").getDialog().findViewById(R.id.button_yes).performClick();
        // cancel() stands for back on the dialog; it must lead on to the closing message just as
        // the close button does.
        shown(manager, "review_dialog").getDialog().cancel();
        assertNotNull(shown(manager, "ending_message_fragment_1"));
    }
}

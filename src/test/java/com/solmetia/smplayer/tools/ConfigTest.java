/*
 * Exercises Config under Robolectric: the shared preference store through set, read and clear, two
 * string clean-ups, and two UI helpers checked against a real activity's views and the shadow
 * input method manager.
 */
package com.solmetia.smplayer.tools;

import static com.solmetia.smplayer.services.Media.find;
import static com.solmetia.smplayer.services.Media.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Config config = new Config();

    @Test
    public void preferencesAreSetReadAndClearedWithNoDataForAMissingKey() {
        // A key never set reads as "No Data", while an empty string is stored and read back
        // unchanged, so the two cases stay distinct.
        assertEquals("No Data", config.getSPF(app, "key"));
        config.setSPF(app, "key", "");
        assertEquals("", config.getSPF(app, "key"));
        config.setSPF(app, "key", "value");
        assertEquals("value", config.getSPF(app, "key"));
        // clearSPF removes every key, so a key set before reads as missing again.
        config.clearSPF(app);
        assertEquals("No Data", config.getSPF(app, "key"));
    }

    @Test
    public void nullStringsAreReplacedAndSpacesEncoded() {
        assertEquals("-", config.removeNullString(null, "-"));
        // "null" is matched with surrounding spaces and letter case ignored, but a value that only
        // contains "null" comes back unchanged, spaces included.
        assertEquals("-", config.removeNullString(" NULL ", "-"));
        assertEquals(" nullable ", config.removeNullString(" nullable ", "-"));
        // Each space becomes "%20".
        assertEquals("my%20video%201", config.replaceSpace("my video 1"));
    }

    @Test
    public void snackbarTextIsWhiteAndTheKeyboardHides() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        Config.showSnackbar(edit, "Saved");
        // Lets queued main-looper work show the snackbar before its text is searched for under the
        // decor view.
        idle();
        assertEquals(Color.WHITE, find(activity.getWindow().getDecorView(), "Saved").getCurrentTextColor());

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the assertion proves that hideKeyboard hid it, not that
        // it was never visible.
        keyboard.showSoftInput(edit, 0);
        Config.hideKeyboard(activity, edit);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}

/*
 * Inflates the share layout into a plain Activity and gives its server field a two-item adapter.
 * It then checks that the field is not a text editor, creates no input connection, and opens its
 * dropdown when tapped.
 */
package net.ixvarix.myshare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share screen's server field: it takes no typing and a tap opens the server list. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlyMaterialAutoCompleteTextViewTest {
    @Test
    public void serverFieldIsReadOnlyAndTapOpensDropdown() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        // The theme is set before setContentView so the layout's Material views inflate with the
        // app theme.
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.mysharetag);
        ReadOnlyMaterialAutoCompleteTextView field = activity.findViewById(R.id.serverSpin);
        field.setAdapter(new ArrayAdapter<>(activity, R.layout.item_server_dropdown, android.R.id.text1,
                Arrays.asList("Server 1", "Server 2")));

        assertFalse(field.onCheckIsTextEditor());
        // With no input connection, the field cannot receive typed text from the keyboard.
        assertNull(field.onCreateInputConnection(new EditorInfo()));
        assertTrue(field.performClick());
        assertTrue(field.isPopupShowing());
    }
}

/*
 * Checks ConfirmDialog shown with no title, as a yes/no question before clearing messages. The
 * title container must be hidden and the message and OK label shown. The positive button dismisses
 * the dialog and reports BUTTON_POSITIVE to the listener, while the negative button dismisses it
 * without calling the listener. ResourceIds are loaded from the activity first, because the views
 * are looked up through IdRes.
 */
package com.elmetia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanvotec.resource.ResourceIds;
import com.lanvotec.resource.ResourceIds.IdRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    private final ArrayList<Integer> answers = new ArrayList<Integer>();
    private ConfirmDialog dialog;

    /** As MessageBoxListPage asks before clearing all messages: no title, OK and Cancel. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.loadIds(activity);
        // Arguments are: null title, the message, OK and Cancel string resources, a listener that
        // records which button it got, and true.
        dialog = ConfirmDialog.show(activity, null, "Clear all?", android.R.string.ok, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answers.add(which);
                    }
                }, true);
    }

    @Test
    public void confirmClosesTheDialogAndCallsTheListener() {
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(IdRes.dialogTitleContainer).getVisibility());
        assertEquals("Clear all?", ((TextView) dialog.findViewById(IdRes.dialogMessage)).getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(IdRes.dialogPositiveButton)).getText().toString());

        dialog.findViewById(IdRes.dialogPositiveButton).performClick();

        assertFalse(dialog.isShowing());
        // Exactly one answer, and it is the positive button.
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", answers.toString());
    }

    @Test
    public void cancelClosesTheDialogWithoutTheListener() {
        dialog.findViewById(IdRes.dialogNegativeButton).performClick();

        assertFalse(dialog.isShowing());
        // Cancel never reaches the listener.
        assertTrue(answers.isEmpty());
    }
}

/*
 * Checks KTLineWrapLayout under Robolectric, and JUnit builds a fresh layout and fresh tap lists
 * for each test. The first test picks a selected index before any items exist. It then taps a chip
 * and expects the listener to get that chip and its text, with the selection moving to that chip
 * alone. The second test measures with no width limit to get a one-row height. It then measures at
 * an exact width that fits two chips but not three, and checks that the third chip wraps to the
 * left edge of a new row.
 */
package com.elmetia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KTLineWrapLayoutTest {
    private final KTLineWrapLayout layout = new KTLineWrapLayout(RuntimeEnvironment.getApplication());
    private final ArrayList<View> tappedChips = new ArrayList<View>();
    private final ArrayList<String> tappedTexts = new ArrayList<String>();

    /** As DraftCategoryPage does: the draft's category is selected before the chips exist. */
    @Test
    public void selectionMadeBeforeTheItemsHoldsAndATapReportsItsChip() {
        // Set while the layout still has no children, so the checks below show that setItems keeps
        // the index and marks the second chip.
        layout.setSelectedIndex(1);
        layout.setItems(new ArrayList<String>(Arrays.asList("News", "Games", "Art")));
        layout.setOnItemClickListener(new KTLineWrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View chip, String text) {
                tappedChips.add(chip);
                tappedTexts.add(text);
                // Nothing else in this test selects chip 2, so the selection asserts after the
                // click depend on this call made from inside the listener.
                layout.setSelectedIndex(2);
            }
        });
        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(1).isSelected());
        assertFalse(layout.getChildAt(0).isSelected());

        layout.getChildAt(2).performClick();

        assertEquals(Arrays.asList("Art"), tappedTexts);
        assertSame(layout.getChildAt(2), tappedChips.get(0));
        assertEquals("Art", ((TextView) tappedChips.get(0)).getText().toString());
        assertTrue(layout.getChildAt(2).isSelected());
        assertFalse("only one chip is selected", layout.getChildAt(1).isSelected());
    }

    @Test
    public void chipsWrapToANewRowAtTheLayoutsWidth() {
        layout.setItems(new ArrayList<String>(Arrays.asList("one", "two", "three")));
        // An UNSPECIFIED width sets no limit, which the test uses as its one-row baseline and as
        // the source of each chip's natural width.
        layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int oneRow = layout.getMeasuredHeight();
        // Room for the first two chips plus 30 pixels of slack. The test relies on that slack
        // being smaller than the third chip's width, so exactly two chips fit on the first row.
        int width = layout.getChildAt(0).getMeasuredWidth() + layout.getChildAt(1).getMeasuredWidth() + 30;

        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measuring only sets sizes, and this layout pass gives the children the left and top
        // positions checked below.
        layout.layout(0, 0, width, layout.getMeasuredHeight());

        View third = layout.getChildAt(2);
        assertEquals(0, third.getLeft());
        assertTrue("the third chip starts a second row", third.getTop() >= layout.getChildAt(0).getBottom());
        assertTrue(layout.getMeasuredHeight() > oneRow);
    }
}

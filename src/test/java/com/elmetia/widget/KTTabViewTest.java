/*
 * Drives KTTabView with three tabs under Robolectric and records every selection and click
 * callback as event, position and title, so one assertion compares the full order. Setup loads the
 * Resources2 ids first, because both the adapter's tab views and the helpers find the title and
 * indicator by those ids. It then sets the adapter and selects tab 0, and only then installs the
 * listeners, so that first selection is never recorded. The tests show that a tap on an unselected
 * tab reports a selection and moves the indicator, while a tap on the tab already selected reports
 * a click instead.
 */
package com.elmetia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.res.Resources2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KTTabViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<String> heard = new ArrayList<String>();
    private KTTabView tabView;

    /** Three tabs as TopicTabPage builds them: a title and an indicator in each. */
    @Before
    public void setUp() {
        Resources2.loadIds(context);
        tabView = new KTTabView(context);
        tabView.setFullWidth(true);
        tabView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return "tab" + position;
            }

            @Override
            public long getItemId(int position) {
                // Every tab gets id 0, since the tests check positions and titles but never ids.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout tab = new FrameLayout(context);
                TextView title = new TextView(context);
                title.setId(Resources2.Id.tabTitle);
                title.setText((String) getItem(position));
                ImageView indicator = new ImageView(context);
                indicator.setId(Resources2.Id.tabIndicator);
                // Only the first tab starts with a visible indicator, matching the selection of 0
                // made after the adapter. The test can then watch KTTabView hide this one and show
                // another after a tap.
                indicator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                tab.addView(title);
                tab.addView(indicator);
                return tab;
            }
        });
        tabView.setSelectedIndex(0);
        tabView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                heard.add("selected " + position + " " + title(view));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        tabView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                heard.add("clicked " + position + " " + title(view));
            }
        });
    }

    /**
     * Reads a tab's title through the shared id, and throws if the view has no TextView with that
     * id.
     */
    private static String title(View tab) {
        return ((TextView) tab.findViewById(Resources2.Id.tabTitle)).getText().toString();
    }

    /**
     * Takes a child index of the tab view and looks up the indicator inside that tab.
     */
    private int indicatorVisibility(int tab) {
        return tabView.getChildAt(tab).findViewById(Resources2.Id.tabIndicator).getVisibility();
    }

    @Test
    public void tapOnAnotherTabSelectsItAndMovesTheIndicator() {
        tabView.getChildAt(2).performClick();

        assertEquals("[selected 2 tab2]", heard.toString());
        assertTrue(tabView.getChildAt(2).isSelected());
        assertEquals(View.VISIBLE, indicatorVisibility(2));
        assertEquals(View.GONE, indicatorVisibility(0));
    }

    /** TopicTabPage opens the category menu on it; selecting again would push the page twice. */
    @Test
    public void tapOnTheSelectedTabIsAClickOnly() {
        // Trace: tab 0 is already selected, so this tap is a click. Tab 1 is not, so the next tap
        // selects it. The last tap finds tab 1 selected and is a click again, which gives the
        // three entries expected below.
        tabView.getChildAt(0).performClick();
        tabView.getChildAt(1).performClick();
        tabView.getChildAt(1).performClick();

        assertEquals("[clicked 0 tab0, selected 1 tab1, clicked 1 tab1]", heard.toString());
    }
}

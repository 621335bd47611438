/*
 * Robolectric tests of choice rows whose views are rebound to other items: PollOptionItem rows
 * moving between poll layouts, PollPanel lists of an open and a closed poll, and CheckableAdapter
 * report reasons on one ReportPage. setUp makes a fresh activity, registers it with AppContext and
 * loads both id tables before any view is built. The owner overrides nothing, as these tests check
 * checks, visibility and selection rather than sent actions.
 */
package com.elmetia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.featuregate.Option;
import com.elmetia.res.Resources2;
import com.elmetia.topic.ReportPage;
import com.elmetia.ui.select.PollPanel;
import com.lanvotec.resource.ResourceIds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Choice rows (poll options, report reasons) whose views are recycled. */
@RunWith(RobolectricTestRunner.class)
public class PollCellsTest {
    private Activity activity;
    private final CellInfo owner = new CellInfo() {
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(activity);
        Resources2.loadIds(activity);
        ResourceIds.loadIds(activity);
    }

    /** A poll of one matched option; info adds keys to its poll_info. */
    private static FeaturedModel poll(int count, String info) throws Exception {
        FeaturedModel poll = new FeaturedModel();
        poll.fromJSON(new JSONObject("{'display_mode':1,'topic':{},'poll_stats':{'count':" + count + "},'poll_info':{"
                + "'options':[{'id':3}],'details':[{'topic_id':3}],'vote_list':[{'count':1}]" + info + "}}"), null);
        return poll;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void recycledOptionRowKeepsItsCheckAndTheWidgetsOfItsLayout() throws Exception {
        // A several-choice poll; its row is tapped, then the same item is rebound onto its own row
        // and must keep the check.
        PollOptionItem several = new PollOptionItem(owner, poll(1, ",'display_mode':2"), 0, false, false);
        View row = several.buildView(null, false);
        row.performClick();
        several.buildView(row, false);
        assertTrue(((CheckBox) row.findViewById(Resources2.Id.pollOptionCheck)).isChecked());

        // Rebinding to a mode 1 poll and then a compact one must leave the bar and text views
        // shown.
        new PollOptionItem(owner, poll(1, ",'display_mode':1"), 0, false, false).buildView(row, false);
        new PollOptionItem(owner, poll(1, ",'compact':1"), 0, false, false).buildView(row, false);
        assertTrue(shown(row, Resources2.Id.pollOptionBar) && shown(row, Resources2.Id.pollOptionText));
        // Back on the several-choice item, the checkbox must be shown again on the same row.
        several.buildView(row, false);
        assertTrue(shown(row, Resources2.Id.pollOptionCheck));
    }

    @Test
    public void closedPollDisablesOnlyItsOwnRowsAndAPollWithoutDetailShows() throws Exception {
        PollPanel open = new PollPanel(poll(1, ",'display_mode':1"), owner);
        // A poll with count 0 is built but never shown; building it must not disable the open
        // panel's rows.
        new PollPanel(poll(0, ",'display_mode':1"), owner);
        activity.setContentView(open.getRootView());
        // Running the looper lets the list lay out its rows, so getChildAt(0) finds one.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) open.getRootView().findViewById(Resources2.Id.list_view)).getChildAt(0).performClick();
        assertEquals(1, open.selectedItems.size());

        FeaturedModel noDetail = poll(1, "");
        // With both info and detail set to null the panel still builds and its status reads
        // poll_open.
        noDetail.pollInfo = noDetail.pollDetail = null;
        TextView status = (TextView) new PollPanel(noDetail, owner).getRootView().findViewById(Resources2.Id.status_text);
        assertEquals(activity.getString(Resources2.Strings.poll_open), status.getText().toString());
    }

    @Test
    public void anotherReasonUnchecksTheChosenOneOnItsNewRow() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("reportId", 1L);
        ReportPage page = new ReportPage(activity, null, params);
        // Three reasons, each with a blank Option, all sharing one page.
        CheckableAdapter[] reasons = new CheckableAdapter[3];
        for (int i = 0; i < reasons.length; i++) {
            reasons[i] = new CheckableAdapter(new Option(), page);
        }
        // reasons[0] is checked, its row is reused for reasons[2], and reasons[0] gets a new row;
        // tapping reasons[1] must then uncheck that new row.
        View first = reasons[0].buildView(null, false);
        first.performClick();
        reasons[2].buildView(first, false);
        View moved = reasons[0].buildView(null, false);
        reasons[1].buildView(null, false).performClick();
        assertFalse(((CheckBox) moved.findViewById(Resources2.Id.checkbox)).isChecked());
    }
}

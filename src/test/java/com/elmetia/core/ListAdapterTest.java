/*
 * Exercises ListAdapter and ListItem through a small PhotoCell row. It checks holder reuse, image
 * downloads held back while the list flings, clicks routed to the CellInfo owner, lookups by id,
 * positions that follow the caller's own item list behind a header, and release of item resources.
 * The owner records every onItemAction in actions, PhotoCell records handleEvent calls in events
 * and counts the holders it creates, and CountedImages on the local server counts downloads. Each
 * test drives the adapter and then reads those lists and counters. Rows reach the screen through
 * show, which idles the main looper so the layout runs.
 */
package com.elmetia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.adapter.CrossPromotionAdapter;
import com.elmetia.adapter.FeedItemAdapter;
import com.elmetia.adapter.PromotionCellAdapter;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageLoaderTest;
import com.elmetia.image.ImageLoaderTest.CountedImages;
import com.elmetia.model.CrossPromotion;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.PromotionModel;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.lanvotec.MainLooper;
import com.lanvotec.util.bitmap.BitmapCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListAdapterTest {
    /** A row with an icon and a label, written against the hook names at the ends of ListItem's chains. */
    static class PhotoCell extends ListItem {
        /**
         * key is both the item's id and the label's starting text; text is mutable so a test can
         * change it and see refresh bind the new value.
         */
        final String key;
        final String url;
        String text;
        /**
         * Counts onCreateHolder calls: an unchanged count proves a row was reused, an increase
         * proves a new holder was made.
         */
        int holders;
        /**
         * Each entry is {event, arg, data} exactly as handleEvent received it.
         */
        final List<Object[]> events = new ArrayList<Object[]>();

        PhotoCell(CellInfo info, String key, String url, BitmapCache cache) {
            // The owner is set first, so actions sent from this cell reach the test's CellInfo;
            // the loader is tied to this cell and shares the test's cache.
            setCellInfo(info);
            this.key = key;
            this.text = key;
            this.url = url;
            imageLoader = new ImageLoader(this, cache);
        }

        static class Holder {
            ImageView icon;
            TextView label;
        }

        @Override
        protected int getLayoutId() {
            // Uses the stock framework layout, which provides android.R.id.icon and
            // android.R.id.text1.
            return android.R.layout.activity_list_item;
        }

        @Override
        protected Object onCreateHolder(View view) {
            holders++;
            Holder h = new Holder();
            h.icon = (ImageView) view.findViewById(android.R.id.icon);
            h.label = (TextView) view.findViewById(android.R.id.text1);
            return h;
        }

        @Override
        protected void setListeners(Object holder) {
            ((Holder) holder).label.setOnClickListener(v -> sendEvent(7, key));
        }

        @Override
        protected void bindData(Object holder, boolean busy) {
            Holder h = (Holder) holder;
            h.label.setText(text);
            // Cells made with a null url skip image loading entirely, so the adapter-only tests
            // need no server route.
            if (url != null) {
                imageLoader.displayImage(url, h.icon, !busy);
            }
        }

        @Override
        protected boolean matchesHolder(Object holder) {
            // A recycled view whose tag is not a Holder does not match, and the test expects a new
            // view with a second holder in that case.
            return holder instanceof Holder;
        }

        @Override
        public void handleEvent(int event, int arg, Object data) {
            events.add(new Object[] { event, arg, data });
        }

        @Override
        public String getItemId() {
            return key;
        }
    }

    private Activity activity;
    private CommunityServer server;
    private CountedImages images;
    /**
     * One BitmapCache per test instance, shared by all cells that the test builds.
     */
    private final BitmapCache cache = new BitmapCache();
    private final List<Object[]> actions = new ArrayList<Object[]>();
    /** An owner that names the last of CellInfo's callbacks. */
    private final CellInfo owner = new CellInfo() {
        @Override
        public void onItemAction(ListItem item, int action, Object data) {
            actions.add(new Object[] { item, action, data });
        }
    };

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(activity);
        Resources2.loadIds(activity);
        server = CommunityServer.start();
        images = new CountedImages(Color.BLUE);
        server.route("images2", images);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView show(ListAdapter adapter, ListView list) {
        // The adapter is set before the list goes on screen; idling the looper afterwards lets
        // layout create the rows, so getChildAt(0) is not null.
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static PhotoCell.Holder holderOf(View row) {
        // The row's tag is the holder that onCreateHolder returned.
        return (PhotoCell.Holder) row.getTag();
    }

    @Test
    public void busyListStartsNoDownloadUntilItStops() throws Exception {
        ListView list = new ListView(activity);
        PhotoCell cell = new PhotoCell(owner, "a", server.getUrl() + "images2/a.png", cache);
        List<ListItem> items = new ArrayList<ListItem>();
        items.add(cell);
        ListAdapter adapter = new ListAdapter(activity, list, items);
        // The fling state is set before the list is shown, so the very first bind happens while
        // the list is busy.
        adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        show(adapter, list);
        // 300 ms of looper time would let a started download show up in the count, so the zero
        // below means none was started.
        MainLooper.runFor(300);
        ImageView icon = holderOf(list.getChildAt(0)).icon;
        assertEquals("a busy row starts no download", 0, images.downloads.get());
        assertEquals(Resources2.Drawable2.image_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Going idle is expected to bind the visible row again with busy false; runUntil waits for
        // the bitmap to land.
        adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        MainLooper.runUntil(() -> ImageLoaderTest.showsBitmap(holderOf(list.getChildAt(0)).icon));
        assertEquals(1, images.downloads.get());
        BitmapDrawable shown = (BitmapDrawable) holderOf(list.getChildAt(0)).icon.getDrawable();
        assertEquals("the row was bound again with the bitmap", Color.BLUE, shown.getBitmap().getPixel(2, 2));
        // Still one holder after the second bind shows the row was rebound in place rather than
        // rebuilt.
        assertEquals("the row's holder was kept", 1, cell.holders);
    }

    @Test
    public void rowKeepsItsHolderAndReachesEveryHook() {
        ListView list = new ListView(activity);
        List<ListItem> items = new ArrayList<ListItem>();
        PhotoCell a = new PhotoCell(owner, "a", null, cache);
        PhotoCell b = new PhotoCell(owner, "b", null, cache);
        items.add(a);
        items.add(b);
        ListAdapter adapter = new ListAdapter(activity, list, items);

        // getView is called directly, without attaching the list, to test row creation and
        // recycling on their own.
        View row = adapter.getView(0, null, list);
        assertEquals("a", holderOf(row).label.getText().toString());
        assertSame("a recycled row with a fitting holder is bound again", row, adapter.getView(0, row, list));
        assertEquals(1, a.holders);
        // A view tagged with a String fails matchesHolder, so the adapter must build a fresh row,
        // raising the holder count from 1 to 2.
        View foreign = new View(activity);
        foreign.setTag("another cell's holder");
        assertNotSame(foreign, adapter.getView(0, foreign, list));
        assertEquals(2, a.holders);

        // The click runs the listener set in setListeners, which goes through sendEvent to the
        // owner's onItemAction.
        holderOf(row).label.performClick();
        assertEquals(1, actions.size());
        assertSame(a, actions.get(0)[0]);
        assertEquals(7, actions.get(0)[1]);
        assertEquals("a", actions.get(0)[2]);

        assertSame(b, adapter.findItem("b"));
        assertNull(adapter.findItem("c"));
        // update and performAction are both expected to reach handleEvent, giving two events; the
        // first keeps event 3 and the Long data 42.
        b.update(3, 5, 42L);
        b.performAction(2, 0, null);
        assertEquals(2, b.events.size());
        assertEquals(3, b.events.get(0)[0]);
        assertEquals(42L, b.events.get(0)[2]);
        // PhotoCell wraps no model, so getModel is expected to be null.
        assertSame("getModel hands on to getItem", null, b.getModel());
    }

    @Test
    public void adapterFollowsTheCallersListBehindHeaders() {
        ListView list = new ListView(activity);
        TextView header = new TextView(activity);
        // The header is added before setAdapter, so the ListView wraps the adapter;
        // ListAdapter.from and AdapterBinding.from must both see through that wrapper.
        list.addHeaderView(header);
        List<ListItem> items = new ArrayList<ListItem>();
        PhotoCell a = new PhotoCell(owner, "a", null, cache);
        PhotoCell b = new PhotoCell(owner, "b", null, cache);
        items.add(a);
        items.add(b);
        ListAdapter adapter = new ListAdapter(activity, list, items);
        assertSame("items given to the constructor are bound", adapter, b.getAdapter());
        show(adapter, list);
        assertSame("found through the header wrapper", adapter, ListAdapter.from(list));
        assertSame(adapter, AdapterBinding.from(list));

        PhotoCell c = new PhotoCell(owner, "c", null, cache);
        // The cell is added to the caller's own list, not through the adapter; refresh picks it
        // up, giving a count of 3 and c at position 2, and removing a moves c to position 1.
        items.add(c);
        adapter.refresh();
        assertEquals(3, adapter.getCount());
        assertSame(adapter, c.getAdapter());
        assertEquals(2, c.getPosition());
        adapter.remove(a);
        assertEquals(1, c.getPosition());
        // Lets the list lay out its rows again after the removal, so c's row exists when
        // updateProgress looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        // The event's data is expected to be c's row view, found even though the header takes the
        // list's first slot; its arg carries the progress value 40.
        c.updateProgress(1, 40, c.getPosition());
        View row = (View) c.events.get(0)[2];
        assertEquals("the event carries the row view, past the header", "c", holderOf(row).label.getText().toString());
        assertEquals(40, c.events.get(0)[1]);

        // refresh(list) is expected to bind the item's existing row again, so the same view now
        // shows the changed text.
        c.text = "changed";
        c.refresh(list);
        assertEquals("refresh bound the item's row again", "changed", holderOf(row).label.getText().toString());

        // release is called twice, and the second call must not fail; afterwards the cell's
        // imageLoader is expected to be null.
        AdapterBinding.from(list).release();
        AdapterBinding.from(list).release();
        assertNull("release freed the item's loader", c.imageLoader);
    }

    /** Cells that watch their row's frames: one listener however often bound, none once released. */
    @Test
    public void cellsWatchingFramesKeepOneListenerUntilReleased() throws Exception {
        FeaturedModel topic = new FeaturedModel();
        // org.json accepts single-quoted strings, so this builds a topic with id 1, a title and
        // content.
        topic.fromJSON(new JSONObject("{'topic_id':1,'title':'T','content':'C'}"), null);
        // Three real cell types, each built with a default model, all expected to watch their
        // row's pre-draw.
        ListItem[] cells = { new FeedItemAdapter(owner, topic), new PromotionCellAdapter(new PromotionModel(), owner, 0),
                new CrossPromotionAdapter(new CrossPromotion(), owner, 0) };
        for (ListItem cell : cells) {
            List<ListItem> items = new ArrayList<ListItem>();
            items.add(cell);
            ListView list = new ListView(activity);
            ListAdapter adapter = new ListAdapter(activity, list, items);
            show(adapter, list);
            // Binding the same row twice would register two pre-draw listeners if each bind added
            // one; the count below would then be 2.
            adapter.refresh(0);
            adapter.refresh(0);
            // Drops any actions from showing and binding, so only the dispatch below is counted.
            actions.clear();
            // The pre-draw dispatch is triggered by hand; exactly one action is expected from the
            // cell's single listener.
            list.getViewTreeObserver().dispatchOnPreDraw();
            assertEquals(cell.getClass().getSimpleName(), 1, actions.size());
            // After release the listener must be gone: a second dispatch leaves the count at 1.
            adapter.release();
            list.getViewTreeObserver().dispatchOnPreDraw();
            assertEquals(cell.getClass().getSimpleName(), 1, actions.size());
        }
    }
}

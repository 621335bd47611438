/*
 * Robolectric tests render PublishCell, FeedItemAdapter and ProgressCell rows inside a real
 * ListView and check the text, visibility and click results of their child views. Each test builds
 * a Draft, FeedItem or PublishTask and hands it to a cell together with the owner CellInfo. The
 * owner records every onItemAction call in the actions list, so clicks can be checked afterwards
 * by position. setUp mounts external storage, builds an activity and registers it with AppContext,
 * loads resource ids and starts a CommunityServer. tearDown stops the server and resets the static
 * Config.video.enabled switch, which several tests turn on.
 */
package com.elmetia.feed.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.Config;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.draft.Draft;
import com.elmetia.draft.PublishTask;
import com.elmetia.image.ImageLoaderTest.CountedImages;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.FeedItem;
import com.elmetia.model.VideoModel;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.lanvotec.MainLooper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishCellTest {
    private Activity activity;
    private CommunityServer server;
    /**
     * Each entry holds the item, the boxed action code and the data, in that order; assertAction
     * reads them back by index 0, 1 and 2.
     */
    private final List<Object[]> actions = new ArrayList<Object[]>();
    /**
     * Passed to every cell under test; it only records calls, so the tests can see which code and
     * data a cell sent for each click.
     */
    private final CellInfo owner = new CellInfo() {
        @Override
        public void onItemAction(ListItem item, int action, Object data) {
            actions.add(new Object[] { item, action, data });
        }
    };

    @Before
    public void setUp() throws Exception {
        // Set before the activity and any cell are created, so code that checks the storage state
        // during setup already sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers this activity for code that reaches the context through AppContext rather than
        // through the view.
        AppContext.set(activity);
        // Must run before any Resources2.Id field is read in a test.
        Resources2.loadIds(activity);
        // Started fresh for each test and stopped in tearDown.
        server = CommunityServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // The switch is static and would otherwise leak into the next test;
        // videoShowsOnlyForATopicDraftWithTheSwitchOnAndItsFile expects it off at its start.
        Config.video.enabled = false;
    }

    /** Drafts are made by DraftManager, through Draft's package-private constructor. */
    private static Draft draft(int type) throws Exception {
        // Draft lives in another package, so its non-public no-argument constructor is reached
        // through reflection, and setAccessible is needed before newInstance.
        java.lang.reflect.Constructor<Draft> c = Draft.class.getDeclaredConstructor();
        c.setAccessible(true);
        Draft d = c.newInstance();
        // Only the type is set; every other field keeps its default, and each test fills in just
        // what it checks.
        d.type = type;
        return d;
    }

    /**
     * Wraps the cell in a one-item ListAdapter, sets the list as the content view and idles the
     * main looper so the layout pass runs; without the idle the ListView may have no child yet.
     * Each call replaces the content view, so calling it again for the same cell yields a freshly
     * bound row.
     */
    private View show(ListItem cell) {
        ListView list = new ListView(activity);
        List<ListItem> items = new ArrayList<ListItem>();
        items.add(cell);
        list.setAdapter(new ListAdapter(activity, list, items));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Cell and data are compared by identity; the int code is boxed and compared with equals
     * against the recorded Integer.
     */
    private void assertAction(int index, ListItem cell, int code, Object data) {
        assertSame(cell, actions.get(index)[0]);
        assertEquals(code, actions.get(index)[1]);
        assertSame(data, actions.get(index)[2]);
    }

    @Test
    public void replyDraftRowShowsItsDataAndSendsItsActions() throws Exception {
        Draft d = draft(1);
        d.title = "Title";
        // The surrounding spaces check that the content is shown trimmed: the assertion below
        // expects "Body".
        d.content = " Body ";
        d.failureReason = "Network down";
        d.originalTopic = new FeaturedModel();
        d.originalTopic.summary = "The original";
        PublishCell cell = new PublishCell(owner, d);
        View row = show(cell);

        assertEquals("Reply draft", text(row, Resources2.Id.header));
        assertEquals("Title", text(row, Resources2.Id.title));
        assertEquals("Body", text(row, Resources2.Id.content));
        assertEquals("The original", text(row, Resources2.Id.originalContent));
        assertEquals(View.VISIBLE, row.findViewById(Resources2.Id.originalLayout).getVisibility());
        assertEquals("Network down", text(row, Resources2.Id.error));
        // No video was set on this draft, so the video layout stays hidden.
        assertEquals(View.GONE, row.findViewById(Resources2.Id.videoLayout).getVisibility());
        assertEquals("Reply", text(row, Resources2.Id.replyButton));

        // Five clicks in a fixed order: the row itself and the reply button both must send code 3,
        // share sends 4, more sends 5 and the original layout sends 6, each with the draft itself
        // as data.
        row.performClick();
        row.findViewById(Resources2.Id.replyButton).performClick();
        row.findViewById(Resources2.Id.shareButton).performClick();
        row.findViewById(Resources2.Id.moreButton).performClick();
        row.findViewById(Resources2.Id.originalLayout).performClick();
        assertEquals(5, actions.size());
        assertAction(0, cell, 3, d);
        assertAction(1, cell, 3, d);
        assertAction(2, cell, 4, d);
        assertAction(3, cell, 5, d);
        assertAction(4, cell, 6, d);
    }

    @Test
    public void originalTopicWithOnlyImagesShowsTheImageTag() throws Exception {
        Draft d = draft(1);
        d.originalTopic = new FeaturedModel();
        // An empty summary with one image makes the cell fall back to the "[Image]" text for the
        // original topic.
        d.originalTopic.summary = "";
        d.originalTopic.images = new ArrayList<String>();
        d.originalTopic.images.add("http://example.invalid/a.png");
        View row = show(new PublishCell(owner, d));
        assertEquals("[Image]", text(row, Resources2.Id.originalContent));
    }

    @Test
    public void topicDraftVideoShowsItsThumbnailAndATapOpensIt() throws Exception {
        // Reset in tearDown.
        Config.video.enabled = true;
        // Serves red images and counts the downloads; it is routed under "thumbs" so the thumbnail
        // URL below resolves to it.
        CountedImages images = new CountedImages(Color.RED);
        server.route("thumbs", images);
        Draft d = draft(0);
        d.video = new VideoModel();
        d.video.thumbnailUrl = server.getUrl() + "thumbs/v.png";
        VideoModel.VideoUrl url = new VideoModel.VideoUrl();
        // The URL a tap on the video must open as the data of an ACTION_VIEW intent.
        url.url = "http://example.invalid/v.mp4";
        d.video.urls.add(url);
        View row = show(new PublishCell(owner, d));

        ViewGroup video = (ViewGroup) row.findViewById(Resources2.Id.videoLayout);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(Resources2.Id.playButton).getVisibility());
        // The thumbnail loads asynchronously, so the main looper is run until the first child of
        // the video layout shows a bitmap.
        MainLooper.runUntil(() -> com.elmetia.image.ImageLoaderTest.showsBitmap((ImageView) video.getChildAt(0)));
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) video.getChildAt(0)).getDrawable();
        // A red pixel proves the drawable came from the served image, and one download shows it
        // was fetched once.
        assertEquals(Color.RED, thumb.getBitmap().getPixel(2, 2));
        assertEquals(1, images.downloads.get());

        // The shadow activity records the started intent instead of launching anything.
        video.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.invalid/v.mp4", opened.getDataString());
        // The video layout handles the click itself, so the owner must receive no row action.
        assertTrue("a tap on the video is no tap on the row", actions.isEmpty());
    }

    @Test
    public void videoShowsOnlyForATopicDraftWithTheSwitchOnAndItsFile() throws Exception {
        Draft topic = draft(0);
        topic.video = new VideoModel();
        View row = show(new PublishCell(owner, topic));
        // A topic draft with a video is still hidden while the switch is off.
        assertEquals("the switch is off", View.GONE, row.findViewById(Resources2.Id.videoLayout).getVisibility());

        Config.video.enabled = true;
        Draft reply = draft(1);
        reply.originalTopic = new FeaturedModel();
        reply.video = new VideoModel();
        row = show(new PublishCell(owner, reply));
        // With the switch on, a draft of type 1 with an original topic still hides its video.
        assertEquals("a reply draft", View.GONE, row.findViewById(Resources2.Id.videoLayout).getVisibility());

        // A real temporary file makes the path exist, which is what makes the video layout visible
        // for the topic draft.
        File file = File.createTempFile("draft", ".mp4");
        topic.video.path = file.getPath();
        row = show(new PublishCell(owner, topic));
        assertEquals(View.VISIBLE, row.findViewById(Resources2.Id.videoLayout).getVisibility());
        file.delete();
        // The same draft is bound again after the file is deleted, so the test checks that the
        // file's presence is evaluated on each bind rather than once.
        row = show(new PublishCell(owner, topic));
        assertEquals("the video's file is gone", View.GONE, row.findViewById(Resources2.Id.videoLayout).getVisibility());
    }

    @Test
    public void plainFeedItemWithAVideoShowsItsThumbnail() throws Exception {
        Config.video.enabled = true;
        FeedItem reply = new FeedItem();
        // The JSON uses single quotes, which org.json's parser accepts; the video has an empty
        // urls list and no thumbnail, yet its view must still show.
        reply.fromJSON(new JSONObject("{'type':0,'reply':{'content':'Hi','user':{'nickname':'Ann'},'video':{'urls':[]}}}"), null);
        View row = show(new FeedItemAdapter(owner, reply, 3));
        // This adapter's row is looked up through R.id rather than Resources2.Id.
        assertEquals(View.VISIBLE, row.findViewById(com.elmetia.res.R.id.video).getVisibility());
    }

    @Test
    public void cancelledTaskOnARecycledRowShowsItsDraftAndCancelsNoOtherTask() throws Exception {
        // The running task's view is built first and then rebound to the cancelled task, as a
        // ListView would do with a recycled convertView.
        PublishTask running = new PublishTask();
        running.publishData = draft(0);
        running.publishData.title = "Running";
        PublishTask cancelled = new PublishTask();
        cancelled.publishData = draft(0);
        cancelled.publishData.title = "Cancelled";
        cancelled.cancel();
        // A null convertView makes the cell create a new view.
        View row = new ProgressCell(owner, running).getView(null, false);
        new ProgressCell(owner, cancelled).getView(row, false);
        // After rebinding, the header must show the cancelled task's own draft title.
        assertEquals("Cancelled", text(row, Resources2.Id.header));
        row.findViewById(Resources2.Id.cancel).performClick();
        // The cancel button must act on the task bound last, so the earlier running task stays
        // uncancelled.
        assertFalse(running.isCancelled());
    }
}

/*
 * Runs drafts and publishing end to end under Robolectric against the server from
 * TopicPagesTest.startServer, whose tables the tests read to see what was sent. State is shared
 * between tests through static holders: the draft list, the publish task queue, PublishTask's last
 * request time, Config flags and the current user. setUp therefore resets them all, and tearDown
 * lets the queue drain before stopping the server. Pages the SDK opens start a BaseActivity from
 * the host activity, which openedWindow catches. MainLooper.runUntil and runFor pump the main
 * looper while background writes and uploads finish, and DeviceImages supplies the device photos
 * the picker lists.
 */
package com.elmetia.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.config.CommunityConfig;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.feed.cell.ProgressCell;
import com.elmetia.feed.cell.PublishCell;
import com.elmetia.model.FeatureGate;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.UserModel;
import com.elmetia.model.VideoModel;
import com.elmetia.open.ElmeTia;
import com.elmetia.photo.picker.PhotoRequestPage;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.topic.DraftCategoryPage;
import com.elmetia.topic.DraftPage;
import com.elmetia.topic.RecentTopicPage;
import com.elmetia.topic.TopicActions;
import com.elmetia.topic.TopicPagesTest;
import com.lanvotec.MainLooper;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.resource.ResourceIds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drafts and publishing as the window shows them, against the community server's stand-in: the
 * draft page with its photos and category, drafts kept in their file, publishes that succeed, fail
 * or are cancelled, a video's publish, and the drafts resumed at the SDK's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftPublishTest {
    private CommunityServer server;
    private Activity game;
    private ActivityController<BaseActivity> window;

    /** The device's images: those that a test lists, as MediaStore gives them. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates and the test code share one
         * list; setUp clears it.
         */
        static final List<File> files = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _ID column is returned, with ids 1 to n in list order, so file i has id i +
            // 1; the first test serves EXTERNAL_CONTENT_URI/1 as the first file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            for (int i = 0; i < files.size(); i++) {
                cursor.addRow(new Object[] {i + 1L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server starts with three topics: the tests count 3 before a publish and 4 after one.
        server = TopicPagesTest.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        login();
        // The SDK is on as after its start, with no drafts kept from another test; only the
        // test of the start starts it (which loads the drafts).
        MainLooper.runFor(300);
        // Both the drafts' file and the in-memory list are cleared, since either one would bring
        // back drafts from an earlier test.
        new File(game.getFilesDir(), "elmetia_drafts").delete();
        DraftManager.getDrafts().clear();
        AppContext.set(game);
        Config.enabled = Config.active = true;
        ResourceIds.loadIds(game);
        Resources2.loadIds(game);
        CommunityConfig.enabled = true;
        // With no previous publish recorded, the first publish of a test is not held back.
        setLastPublish(0);
        // Registering under MediaStore.AUTHORITY routes queries on MediaStore image URIs to
        // DeviceImages.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        DeviceImages.files.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Each test's publishes end before the next test starts: the queue is shared.
        setLastPublish(0);
        // Waits for the queue to empty before the window and server go away.
        MainLooper.runUntil(() -> TopicActions.getTaskQueue().getTasks().isEmpty());
        if (window != null) {
            window.pause().stop().destroy();
        }
        server.stop();
        UserManager.setCurrentUser(null);
        CommunityConfig.enabled = false;
        Config.video.enabled = false;
        DraftManager.getDrafts().clear();
    }

    private static void login() throws Exception {
        UserManager.setCurrentUser(UserModel.parse(new JSONObject().put("user_id", "1").put("nickname", "Ada")));
    }

    /** When the last publish was sent; the next one waits until 10 s after it. */
    public static void setLastPublish(long time) throws Exception {
        // lastRequestTime is a private static long, so it is reached by reflection and set with a
        // null target; setting it to now makes the next publish wait, and 0 lets it go at once.
        Field field = PublishTask.class.getDeclaredField("lastRequestTime");
        field.setAccessible(true);
        field.setLong(null, time);
    }

    private File image(String name, int color) throws Exception {
        // A 40×30 PNG of one colour, so its centre pixel identifies which image a view shows.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(game.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Whether the drafts' file holds the text (once its writes in the background are done). */
    private boolean fileHolds(String text) {
        // A missing file gives an IOException and false, so runUntil simply keeps polling until
        // the background write has created it.
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(game.getFilesDir(), "elmetia_drafts").toPath()),
                    "UTF-8").contains(text);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The window that the SDK started for a page it shows. */
    private BaseActivity openedWindow() throws Exception {
        // Waits until the SDK has asked the host to start an activity, then builds the window from
        // that Intent and keeps its controller for tearDown.
        MainLooper.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        window = Robolectric.buildActivity(BaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return window.get();
    }

    private static Object top() {
        return IntentHelper.getNavigator().getTopPage();
    }

    private static void click(View view) {
        // Runs whatever the main looper has due within the next second before the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    private static JSONObject lastTopic(CommunityServer server) {
        // The last row of the topics table is the most recently stored topic.
        List<JSONObject> topics = server.data.table("topics");
        return topics.get(topics.size() - 1);
    }

    @Test
    public void theDraftPageWritesATopicWithPhotosInACategoryAndSendsIt() throws Exception {
        FeatureGate.load();
        // Categories come from the server asynchronously; the test needs both of them before
        // choosing one.
        MainLooper.runUntil(() -> FeatureGate.categories.size() == 2);
        File shared = image("shared.png", Color.RED);
        DeviceImages.files.add(image("picked.png", Color.BLUE));
        // Opens the draft page with a shared image, a title and content; the photo grid starts
        // with that one image.
        TopicActions.openTopicDraft(shared.getPath(), "My title", "Hello");
        BaseActivity screen = openedWindow();
        assertTrue(top() instanceof DraftPage);
        assertEquals("My title", ((EditText) screen.findViewById(R.id.kt_draft_title)).getText().toString());
        GridView photos = (GridView) screen.findViewById(R.id.kt_draft_photos);
        assertEquals(1, photos.getAdapter().getCount());

        // Photos from the device: one picked, then Done.
        File picked = DeviceImages.files.get(0);
        // Serves the picked file's bytes for the content URI with id 1, which DeviceImages gives
        // to the first file.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), () -> {
                    try {
                        return new java.io.FileInputStream(picked);
                    } catch (java.io.FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
        click(screen.findViewById(R.id.kt_draft_add_photo));
        assertTrue(top() instanceof PhotoRequestPage);
        // The picker's grid is reached by position: the first child of the second child of the
        // page's root view.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) ((com.elmetia.widget.BasePage) top()).getRootView()).getChildAt(1)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertTrue(top() instanceof DraftPage);
        // Picking item 0 returns to the draft page with the picked photo added as the second grid
        // item.
        assertEquals(2, photos.getAdapter().getCount());
        MainLooper.runFor(300);
        // Gives decoding time, then lays the grid out by hand so its children exist to be
        // inspected.
        photos.layout(0, 0, 480, 800);
        ImageView shown = (ImageView) photos.getChildAt(1).findViewById(Resources2.Id.photo);
        Bitmap picture = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals("the picked photo shows", Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        // The category page's chips set the draft's category.
        click(screen.findViewById(R.id.kt_draft_category));
        assertTrue(top() instanceof DraftCategoryPage);
        ViewGroup chips = (ViewGroup) screen.findViewById(Resources2.Id.categoryWrapLayout);
        // The second chip is chosen; after going back, the category label reads "Help" and the
        // sent topic carries category_id 2.
        chips.getChildAt(1).performClick();
        screen.onBackPressed();
        assertEquals("Help", ((TextView) screen.findViewById(R.id.kt_draft_category)).getText().toString());

        ((EditText) screen.findViewById(R.id.kt_draft_content)).setText("Hello there");
        click(screen.findViewById(R.id.kt_draft_send));
        assertEquals(screen.getString(R.string.kt_draft_sending), ShadowToast.getTextOfLatestToast());
        // A send shows the sending toast and closes the window at once; the upload carries on in
        // the background.
        assertTrue("standalone: the window closes", screen.isFinishing());

        // A fourth topic means this draft reached the server.
        MainLooper.runUntil(() -> server.data.table("topics").size() == 4);
        JSONObject topic = lastTopic(server);
        assertEquals("My title", topic.getString("title"));
        assertEquals("Hello there", topic.getString("content"));
        assertEquals(2, topic.getInt("category_id"));
        assertEquals(2, topic.getJSONArray("images").length());
        assertEquals("1", topic.getJSONObject("user").getString("user_id"));
        MainLooper.runUntil(() -> game.getString(R.string.publishsucceeded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(game.getString(R.string.publishsucceeded), ShadowToast.getTextOfLatestToast());
        // A successful publish removes the draft from the list.
        assertTrue(DraftManager.getDrafts().isEmpty());
    }

    @Test
    public void aDraftIsSavedToItsFileOnChangeAndOnPauseAndLoadedBack() throws Exception {
        Draft draft = DraftManager.newDraft(game);
        draft.title = "Title";
        draft.content = "Text";
        draft.category = 2;
        draft.addImage(image("saved.png", Color.GREEN).getPath(), null, true);
        DraftManager.saveDraft(game, draft);
        FeaturedModel topic = new FeaturedModel();
        topic.id = topic.topicId = 3;
        topic.title = "How do I jump?";
        Thread.sleep(5); // a draft's id is the millisecond it is made in
        Draft reply = DraftManager.newRepostDraft(game, topic);
        reply.content = "Twice";
        DraftManager.saveDraft(game, reply);
        // Each saveDraft writes the file in the background, so the test waits until both drafts'
        // text is there.
        MainLooper.runUntil(() -> fileHolds("Twice") && fileHolds("Title"));

        // A change that is not saved is written when the host pauses.
        draft.content = "Text, changed";
        // content was changed without saveDraft; the host's pause is expected to write it out.
        ElmeTia.onPause(game);
        MainLooper.runUntil(() -> fileHolds("Text, changed"));

        final List<Object> loaded = new ArrayList<Object>();
        DraftManager.getDrafts().clear();
        // loadDrafts hands its result to the Handler as msg.obj; the callback records it, and the
        // || true makes it report the message as handled.
        DraftManager.loadDrafts(game, new Handler(Looper.getMainLooper(), (Message msg) -> loaded.add(msg.obj) || true));
        MainLooper.runUntil(() -> !loaded.isEmpty());
        List<?> drafts = (List<?>) loaded.get(0);
        assertEquals(2, drafts.size());
        // The reply, made later, is expected first and the plain draft second.
        Draft first = (Draft) drafts.get(0);
        Draft second = (Draft) drafts.get(1);
        assertEquals(reply.id, first.id);
        // The reply is expected to load with type 1 and keep the id and title of the topic it
        // answers.
        assertEquals(1, first.type);
        assertEquals("Twice", first.content);
        assertEquals(3, first.originalTopic.id);
        assertEquals("How do I jump?", first.originalTopic.title);
        assertEquals(draft.id, second.id);
        assertEquals("Title", second.title);
        assertEquals("Text, changed", second.content);
        assertEquals(2, second.category);
        assertEquals(draft.images.get(0).path, second.images.get(0).path);
        // Loading the drafts is expected to set badge 512.
        assertTrue(BadgeManager.hasBadge(512));
    }

    @Test
    public void aDraftTooLongForTheFileLeavesTheFileAsItWas() throws Exception {
        Draft kept = DraftManager.newDraft(game);
        kept.content = "Kept";
        DraftManager.saveDraft(game, kept);
        MainLooper.runUntil(() -> fileHolds("Kept"));
        Thread.sleep(5); // a draft's id is the millisecond it is made in
        Draft draft = DraftManager.newDraft(game);
        // 70,000 'x' characters; that save must leave the existing file untouched, so "Kept" is
        // still there after 500 ms of background time.
        draft.content = new String(new char[70000]).replace('\0', 'x');
        DraftManager.saveDraft(game, draft);
        MainLooper.runFor(500);
        assertTrue(fileHolds("Kept"));
    }

    @Test
    public void aPublishThatTheServerRefusesKeepsTheDraftWithItsStatusAndReason() throws Exception {
        // With nobody logged in, the server refuses the publish with the reason "login needed".
        UserManager.setCurrentUser(null);
        Draft draft = DraftManager.newDraft(game);
        draft.content = "Hi";
        DraftManager.saveDraft(game, draft);
        TopicActions.enqueueDraft(draft);
        MainLooper.runUntil(() -> draft.failureReason != null);
        // The refused draft stays in the list with status 0, its reason and a failure toast
        // counting 1, and no topic is added.
        assertEquals(0, draft.status);
        assertEquals("login needed", draft.failureReason);
        MainLooper.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(String.format(game.getString(R.string.publishfailedcount), 1), ShadowToast.getTextOfLatestToast());
        assertSame(draft, DraftManager.getDrafts().get(0));
        assertEquals(3, server.data.table("topics").size());

        // The recent tab shows it with its reason.
        IntentHelper.showPage(new RecentTopicPage(game, new android.content.Intent(), null));
        BaseActivity screen = openedWindow();
        ListView list = (ListView) screen.findViewById(Resources2.Id.topicList);
        MainLooper.runUntil(() -> ListAdapter.from(list) != null && ListAdapter.from(list).getCount() == 4);
        assertTrue(ListAdapter.from(list).getItem(0) instanceof PublishCell);
        list.layout(0, 0, 480, 4000);
        assertEquals("login needed", ((TextView) list.getChildAt(0).findViewById(Resources2.Id.error)).getText().toString());
        assertFalse("seen: the badge is cleared", BadgeManager.hasBadge(512));
    }

    @Test
    public void theUploadListFollowsAWaitingPublishAndItsCancelStopsIt() throws Exception {
        // Recording a publish just now makes this publish wait, leaving time to see it waiting and
        // cancel it.
        setLastPublish(System.currentTimeMillis());
        Draft draft = DraftManager.newDraft(game);
        draft.content = "Wait for it";
        DraftManager.saveDraft(game, draft);
        TopicActions.enqueueDraft(draft);
        // Waits until the first queued task reports state 1, or the draft reaches status 2.
        MainLooper.runUntil(() -> draft.status == 2 || !TopicActions.getTaskQueue().getTasks().isEmpty()
                && TopicActions.getTaskQueue().getTasks().get(0).state == 1);
        PublishTask task = (PublishTask) TopicActions.getTaskQueue().getTasks().get(0);

        IntentHelper.showPage(new RecentTopicPage(game, new android.content.Intent(), null));
        BaseActivity screen = openedWindow();
        ListView list = (ListView) screen.findViewById(Resources2.Id.topicList);
        MainLooper.runUntil(() -> ListAdapter.from(list) != null && ListAdapter.from(list).getCount() == 4);
        assertTrue(ListAdapter.from(list).getItem(0) instanceof ProgressCell);
        list.layout(0, 0, 480, 4000);
        View row = list.getChildAt(0);
        // A progress notification is posted by hand with 40 in arg1 and the task as obj, and the
        // ProgressCell's bar is expected to follow it.
        Notification progress = new Notification("kt.createtopic.progress");
        progress.arg1 = 40;
        progress.obj = task;
        NotificationCenter.postNotification(progress);
        MainLooper.runUntil(() -> ((ProgressBar) row.findViewById(Resources2.Id.progress)).getProgress() == 40);
        assertEquals(40, ((ProgressBar) row.findViewById(Resources2.Id.progress)).getProgress());

        // Cancelling marks the task cancelled and sets the draft back to status 0; 11 s is longer
        // than the 10 s wait, and still no topic is added.
        click(row.findViewById(Resources2.Id.cancel));
        assertTrue(task.isCancelled());
        assertEquals(0, draft.status);
        MainLooper.runFor(11000);
        assertEquals("nothing was sent", 3, server.data.table("topics").size());
    }

    @Test
    public void aVideoIsCreatedUploadedToTheStorageAndItsTopicShown() throws Exception {
        // With video on, a 20,000-byte file is published: the topic is stored, the storage holds
        // 20,000 bytes under the video's key, sourceData reports that size, and the videos table
        // stays empty.
        Config.video.enabled = true;
        File file = new File(game.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        Draft draft = DraftManager.newDraft(game);
        draft.title = "My clip";
        draft.video = new VideoModel();
        draft.video.path = file.getPath();
        draft.video.size = file.length();
        draft.video.duration = 3000;
        DraftManager.saveDraft(game, draft);
        TopicActions.enqueueDraft(draft);

        MainLooper.runUntil(() -> server.data.table("topics").size() == 4);
        JSONObject topic = lastTopic(server);
        assertEquals("My clip", topic.getString("title"));
        String key = draft.video.key;
        assertEquals(20000, server.data.images.get(key).length);
        assertEquals(20000, draft.video.sourceData.getInt("size"));
        // The draft is removed once the publish finishes, and badge 1024 is then expected.
        MainLooper.runUntil(() -> DraftManager.getDrafts().isEmpty());
        assertTrue(BadgeManager.hasBadge(1024));
        assertTrue(server.data.table("videos").isEmpty());
    }

    @Test
    public void atStartTheInterruptedDraftsAreSentOnceOrWaitWhenNobodyIsLoggedIn() throws Exception {
        // One draft is saved with status 1 and one with status 2, and the test waits until both
        // are in the file that the SDK start reads.
        Draft queued = DraftManager.newDraft(game);
        queued.content = "Queued";
        queued.status = 1;
        DraftManager.saveDraft(game, queued);
        Thread.sleep(5); // a draft's id is the millisecond it is made in
        Draft sending = DraftManager.newDraft(game);
        sending.content = "Sending";
        sending.status = 2;
        DraftManager.saveDraft(game, sending);
        MainLooper.runUntil(() -> fileHolds("Queued") && fileHolds("Sending"));

        UserManager.setCurrentUser(null);
        // Started with nobody logged in, only the status-1 draft is expected back, reset to status
        // 0; the status-2 draft is dropped.
        ElmeTia.startWithAppKey(game, "key", "secret");
        MainLooper.runUntil(() -> DraftManager.getDrafts().size() == 1 && DraftManager.getDrafts().get(0).status == 0);
        assertEquals("the one that was sending is dropped", 1, DraftManager.getDrafts().size());
        assertEquals("Queued", DraftManager.getDrafts().get(0).content);
        assertEquals(0, DraftManager.getDrafts().get(0).status);

        // Status 1 is set again and persisted, and the test waits for it to reach the file, so the
        // next start finds it.
        DraftManager.getDrafts().get(0).status = 1;
        DraftManager.persistDrafts(game);
        MainLooper.runUntil(() -> fileHolds("\"status\":1"));
        login();
        ElmeTia.startWithAppKey(game, "key", "secret");
        // Once logged in, the start queues or sends the draft; flushPendingUploads then runs while
        // that publish may be in flight, and four topics after a further 500 ms show it was sent
        // only once.
        MainLooper.runUntil(() -> !TopicActions.getTaskQueue().getTasks().isEmpty() || server.data.table("topics").size() == 4);
        DraftManager.flushPendingUploads(game);
        MainLooper.runUntil(() -> server.data.table("topics").size() == 4 && TopicActions.getTaskQueue().getTasks().isEmpty());
        MainLooper.runFor(500);
        assertEquals("sent once", 4, server.data.table("topics").size());
        assertEquals("Queued", lastTopic(server).getString("content"));
    }

    @Test
    public void aDraftThatIsQueuedBesideAnotherIsNotQueuedAgain() throws Exception {
        // Both publishes wait because a publish was just recorded; flushPendingUploads must leave
        // exactly the two queued tasks, which are then cancelled so neither is sent.
        setLastPublish(System.currentTimeMillis());
        for (String text : new String[] {"One", "Two"}) {
            Draft draft = DraftManager.newDraft(game);
            draft.content = text;
            DraftManager.saveDraft(game, draft);
            TopicActions.enqueueDraft(draft);
            Thread.sleep(5); // a draft's id is the millisecond it is made in
        }
        DraftManager.flushPendingUploads(game);
        assertEquals(2, TopicActions.getTaskQueue().getTasks().size());
        for (com.lanvotec.util.Task task : TopicActions.getTaskQueue().getTasks()) {
            task.cancel();
        }
    }
}

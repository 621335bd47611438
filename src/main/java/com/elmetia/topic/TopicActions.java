/*
 * Gathers the static topic actions used by pages: liking and favoriting topics and replies,
 * deleting and reporting topics, search suggestion popups, queued draft publishing and a rendered
 * recommendation badge. Network actions change the passed model only on success and then post a
 * notification, and the observer registered at class load clears the topped-topics cache for most
 * of those names. Draft and detail pages are requested by posting numbered messages to a
 * main-looper handler, so callers on other threads can open them. The search methods share the
 * static searchKeyword field so that late responses can be told apart from current ones.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.Task;
import com.lanvotec.util.TaskQueue;
import com.elmetia.core.AppContext;
import com.elmetia.core.Config;
import com.elmetia.core.FeatureSwitches;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.core.ui.PagePopup;
import com.elmetia.core.ui.PopupMenu;
import com.elmetia.draft.Draft;
import com.elmetia.draft.DraftManager;
import com.elmetia.draft.PublishTask;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.model.SearchEntry;
import com.elmetia.model.SearchSuggestions;
import com.elmetia.model.UserModel;
import com.elmetia.model.VideoModel;
import com.elmetia.open.KTError;
import com.elmetia.page.PageController;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.ui.DialogHelper;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.menu.ActionMenu;
import com.elmetia.widget.menu.ActionMenuItem;
import com.elmetia.widget.menu.ActionMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class TopicActions {
    /**
     * Built by createRecommendedBadge on the first setRecommendedText call and then reused by
     * every later call.
     */
    private static BitmapDrawable recommendedBadge;
    private static Handler actionHandler;
    static {
        // One observer serves all seven registered names, and it ignores everything while
        // Config.enabled is false or the payload is not a Notification.
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (Config.enabled
                        && data != null
                        && data instanceof Notification) {
                    Notification notification = (Notification) data;
                    // Only batches whose obj is "topic" are reported. Tasks in state 3 or 4 are
                    // counted: zero shows the success toast, otherwise the count is formatted into
                    // the publishFailedCount message, e.g. two such tasks in a batch of five gives
                    // a message with 2.
                    if (notification.matchesName("kt.queuedtask.execute.complete")) {
                        if ("topic".equals(notification.obj)) {
                            int count = 0;
                            int successCount = 0;
                            List<Task> tasks = (List<Task>) notification.extra;
                            for (Task t : tasks) {
                                if (t.state == 2) {
                                    successCount++;
                                }
                                if (t.state == 3
                                        || t.state == 4) {
                                    count++;
                                }
                            }
                            if (count == 0) {
                                ImageUrlBuilder.showToast(Resources2.Strings.publishSucceeded);
                            } else {
                                ImageUrlBuilder.showMessage(ImageUrlBuilder.format(AppContext.getContext().getResources().getString(Resources2.Strings.publishFailedCount), new Object[]{count}));
                            }
                        }
                    } else if (notification.matchesName("kt.likedtopic")
                            || notification.matchesName("kt.unlikedtopic")
                            || notification.matchesName("kt.unfavoritedtopic")
                            || notification.matchesName("kt.favoritedtopic")
                            || notification.matchesName("kt.createdreply")
                            || notification.matchesName("kt.deletedreply")) {
                        // Each of these changes can alter the topped-topic list, so the cached
                        // copy under that key is removed.
                        com.lanvotec.util.KTCacheUtil.clear(PublishApi.toppedTopicsKey());
                    }
                }
            }
        };
        // Registration runs once, when the class is first loaded, so notifications posted before
        // any member of TopicActions is touched are not seen.
        NotificationCenter.addObserver(observer, "kt.queuedtask.execute.complete");
        NotificationCenter.addObserver(observer, "kt.likedtopic");
        NotificationCenter.addObserver(observer, "kt.unlikedtopic");
        NotificationCenter.addObserver(observer, "kt.unfavoritedtopic");
        NotificationCenter.addObserver(observer, "kt.favoritedtopic");
        NotificationCenter.addObserver(observer, "kt.createdreply");
        NotificationCenter.addObserver(observer, "kt.deletedreply");
        // Opens pages on the main thread: 1 share draft, 2 image draft, 3 topic detail,
        // 4 video draft, 5 page opened from a notification
        actionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Context context = AppContext.getContext();
                        Intent intent = new Intent();
                        // obj is the {title, content} array built by openShareDraft.
                        String[] args = (String[]) msg.obj;
                        intent.putExtra("standalone-mode", true);
                        intent.putExtra("screenshot", true);
                        Draft draft = DraftManager.newDraft(context);
                        draft.title = args[0];
                        draft.content = args[1];
                        HashMap<String, Object> argsMap = new HashMap<String, Object>();
                        argsMap.put("draft", draft);
                        DraftPage draftPage = new DraftPage(context, intent, argsMap);
                        IntentHelper.showPage(draftPage);
                        break;
                    case 2:
                        Intent imageIntent = new Intent();
                        // obj is {imageUrl, title, content}, matching the order used by
                        // openTopicDraft.
                        String[] imageArgs = (String[]) msg.obj;
                        Draft imageDraft = DraftManager.newDraft(AppContext.getContext());
                        imageDraft.title = imageArgs[1];
                        imageDraft.content = imageArgs[2];
                        imageDraft.addImage(null, imageArgs[0], true);
                        imageIntent.putExtra("standalone-mode", true);
                        argsMap = new HashMap<String, Object>();
                        argsMap.put("draft", imageDraft);
                        draftPage = new DraftPage(AppContext.getContext(), imageIntent, argsMap);
                        IntentHelper.showPage(draftPage);
                        break;
                    case 3:
                        Intent topicIntent = new Intent();
                        topicIntent.putExtra("standalone-mode", true);
                        FeaturedModel model = new FeaturedModel();
                        // obj is the boxed long from showTopic, and only the id is set on the
                        // model.
                        model.id = (Long) msg.obj;
                        argsMap = new HashMap<String, Object>();
                        argsMap.put("model", model);
                        DetailDialog detailDialog = new DetailDialog(AppContext.getContext(), topicIntent, argsMap);
                        IntentHelper.showPage(detailDialog);
                        break;
                    case 4:
                        Intent videoIntent = new Intent();
                        // Same {videoPath, title, content} order as openVideoDraft builds.
                        String[] videoArgs = (String[]) msg.obj;
                        Draft videoDraft = DraftManager.newDraft(AppContext.getContext());
                        videoDraft.title = videoArgs[1];
                        videoDraft.content = videoArgs[2];
                        VideoModel videoModel = new VideoModel();
                        videoModel.path = videoArgs[0];
                        videoDraft.video = videoModel;
                        videoIntent.putExtra("standalone-mode", true);
                        argsMap = new HashMap<String, Object>();
                        argsMap.put("draft", videoDraft);
                        draftPage = new DraftPage(AppContext.getContext(), videoIntent, argsMap);
                        IntentHelper.showPage(draftPage);
                        break;
                    case 5:
                        Intent collectionIntent = new Intent();
                        collectionIntent.putExtra("standalone-mode", true);
                        CollectionModel collectionModel = new CollectionModel();
                        collectionModel.id = (Long) msg.obj;
                        argsMap = new HashMap<String, Object>();
                        argsMap.put("model", collectionModel);
                        argsMap.put("source", "notification");
                        CollectionDialog collectionDialog = new CollectionDialog(AppContext.getContext(), collectionIntent, argsMap);
                        IntentHelper.showPage(collectionDialog);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // this instance does not override.
                return false;
            }
        });
    }

    /**
     * Posting message 3 means DetailDialog is built on the main thread even if this is called from
     * a background thread.
     */
    public static void showTopic(long topicId) {
        actionHandler.obtainMessage(3, topicId).sendToTarget();
    }


    /**
     * Nothing happens when PagePopup.canPerform rejects the page. The refresh indicator is
     * cancelled in the callback whether or not the call succeeds; likeCount and liked change only
     * on success, and the failure branch treats userObject as a KTError.
     */
    public static void likeTopic(Context context, final FeaturedModel model, final PageController page) {
        if (PagePopup.canPerform(page)) {
            page.requestRefresh();
            // The request's tag is registered with the page that started it.
            page.addRequestTag(PublishApi.likeTopic(String.valueOf(model.id),
                    new KTNetRequestAdapter() {

                        @Override
                        public void onNetRequestComplete(
                                KTNetRequest request, boolean success,
                                Object object, Object userObject) {
                            page.cancelRefresh();
                            if (success) {
                                model.likeCount++;
                                model.liked = true;
                                Notification n = new Notification("kt.likedtopic");
                                n.obj = model;
                                NotificationCenter.postNotification(n);
                            } else {
                                KTError error = (KTError) userObject;
                                ImageUrlBuilder.showMessage(error.description);
                            }
                        }
                    }));
        }
    }

    /**
     * Same flow as likeTopic, decrementing likeCount and clearing liked on success.
     */
    public static void unlikeTopic(Context context, final FeaturedModel model, final PageController page) {
        if (PagePopup.canPerform(page)) {
            page.requestRefresh();
            page.addRequestTag(PublishApi.unlikeTopic(String.valueOf(model.id),
                    new KTNetRequestAdapter() {

                        @Override
                        public void onNetRequestComplete(
                                KTNetRequest request, boolean success,
                                Object object, Object userObject) {
                            page.cancelRefresh();
                            if (success) {
                                model.likeCount--;
                                model.liked = false;
                                Notification n = new Notification("kt.unlikedtopic");
                                n.obj = model;
                                NotificationCenter.postNotification(n);
                            } else {
                                KTError error = (KTError) userObject;
                                ImageUrlBuilder.showMessage(error.description);
                            }
                        }
                    }));
        }
    }

    /**
     * Same flow as likeTopic applied to favoriteCount and favorited, with the id passed as a
     * number rather than a string.
     */
    public static void unfavoriteTopic(final Context context, final FeaturedModel model, final PageController page) {
        if (PagePopup.canPerform(page)) {
            page.requestRefresh();
            page.addRequestTag(PublishApi.unfavoriteTopic(model.id, new KTNetRequestAdapter() {

                @Override
                public void onNetRequestComplete(
                        KTNetRequest request, boolean success,
                        Object object, Object userObject) {
                    page.cancelRefresh();
                    if (success) {
                        model.favoriteCount--;
                        model.favorited = false;
                        Notification n = new Notification("kt.unfavoritedtopic");
                        n.obj = model;
                        NotificationCenter.postNotification(n);
                    } else {
                        KTError error = (KTError) userObject;
                        ImageUrlBuilder.showMessage(error.description);
                    }
                }
            }));
        }
    }

    /**
     * Mirror of unfavoriteTopic: on success favoriteCount goes up by one and favorited becomes
     * true.
     */
    public static void favoriteTopic(Context context, final FeaturedModel model, final PageController page) {
        if (PagePopup.canPerform(page)) {
            page.requestRefresh();
            page.addRequestTag(PublishApi.favoriteTopic(model.id, new KTNetRequestAdapter() {

                @Override
                public void onNetRequestComplete(
                        KTNetRequest request, boolean success,
                        Object object, Object userObject) {
                    page.cancelRefresh();
                    if (success) {
                        model.favoriteCount++;
                        model.favorited = true;
                        Notification n = new Notification("kt.favoritedtopic");
                        n.obj = model;
                        NotificationCenter.postNotification(n);
                    } else {
                        KTError error = (KTError) userObject;
                        ImageUrlBuilder.showMessage(error.description);
                    }
                }
            }));
        }
    }

    /**
     * Here liked is an int flag, set to 1 on success and to 0 in unlikeReply. The posted
     * kt.likedreply name is not one the static observer listens for, so the topped cache is left
     * alone.
     */
    public static void likeReply(Context context, final Reply reply, final PageController page) {
        if (PagePopup.canPerform(page)) {
            page.addRequestTag(PublishApi.likeReply(reply.topicId, reply.id, new KTNetRequestAdapter() {
                @Override
                public void onNetRequestComplete(
                        KTNetRequest request, boolean success,
                        Object object, Object userObject) {
                    if (success) {
                        reply.likeCount++;
                        reply.liked = 1;
                        Notification n = new Notification("kt.likedreply");
                        n.obj = reply;
                        NotificationCenter.postNotification(n);
                    } else {
                        KTError error = (KTError) userObject;
                        ImageUrlBuilder.showMessage(error.description);
                    }
                }
            }));
        }
    }

    public static void unlikeReply(Context context, final Reply reply, final PageController page) {
        if (PagePopup.canPerform(page)) {
            page.addRequestTag(PublishApi.unlikeReply(reply.topicId, reply.id, new KTNetRequestAdapter() {
                @Override
                public void onNetRequestComplete(
                        KTNetRequest request, boolean success,
                        Object object, Object userObject) {
                    page.cancelRefresh();
                    if (success) {
                        reply.likeCount--;
                        reply.liked = 0;
                        Notification n = new Notification("kt.unlikedreply");
                        n.obj = reply;
                        NotificationCenter.postNotification(n);
                    } else {
                        KTError error = (KTError) userObject;
                        ImageUrlBuilder.showMessage(error.description);
                    }
                }
            }));
        }
    }

    /**
     * Opens ReportPage inside the current page with the topic id as reportId and type reportTopic,
     * and sends no request itself.
     */
    public static void reportTopic(Context context, FeaturedModel model, PageController page) {
        if (PagePopup.canPerform(page)) {
            HashMap<String, Object> argsMap = new HashMap<String, Object>();
            argsMap.put("reportId", model.id);
            argsMap.put("type", "reportTopic");
            ReportPage reportPage = new ReportPage(context, null, argsMap);
            page.pushPageInContext(context, reportPage);
        }
    }

    /**
     * The delete request is sent only after the user confirms the dialog. On success
     * kt.deletedtopic is posted with no obj, and failures are passed to PagePopup.showError.
     */
    public static void deleteTopic(final Context context, final FeaturedModel model, final PageController page) {
        if (PagePopup.canPerform(page)) {
            DialogHelper.showConfirmDialog(context, null, context.getString(Resources2.Strings.deleteTopicConfirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    page.requestRefresh();
                    int tag = PublishApi.deleteTopic(model.id, new KTNetRequestAdapter() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean success, Object object, Object userObject) {
                            page.cancelRefresh();
                            if (success) {
                                Notification n = new Notification("kt.deletedtopic");
                                NotificationCenter.postNotification(n);
                            } else {
                                PagePopup.showError(userObject);
                            }
                        }
                    });
                    page.addRequestTag(tag);
                }
            }, true);
        }
    }

    /**
     * A nonzero role shows the role tag and uses roleNameColor, and role 0 hides the tag and uses
     * nameColor. The method does nothing when the view or the model is null, but it expects the
     * nickname view to exist.
     */
    public static void applyRoleStyle(Context context, View cellBody, UserModel model) {
        if (cellBody != null && model != null) {
            View tagForeground = cellBody.findViewById(Resources2.Id.roleTag);
            if (tagForeground != null) {
                tagForeground.setVisibility(model.role != 0 ? View.VISIBLE : View.GONE);
            }
            TextView name = (TextView) cellBody.findViewById(Resources2.Id.nickname);
            Resources res = context.getResources();
            name.setTextColor(model.role != 0 ? res.getColor(Resources2.Colors.roleNameColor) : res.getColor(Resources2.Colors.nameColor));
        }
    }

    /**
     * The menu gets at most two history keywords first, then at most five suggestion keywords, and
     * empty keywords are skipped in both lists.
     */
    private static void showSearchPopup(View anchor, ArrayList<SearchEntry> history, ArrayList<SearchEntry> matches, ActionMenuView.MenuItemListener listener) {
        final Context context = AppContext.getContext();
        ActionMenu menu = new ActionMenu(context);
        int historyCount = 0;
        if (history != null) {
            for (int i = 0; i < history.size(); i++) {
                SearchEntry entry = history.get(i);
                String keyword = entry.keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    ActionMenuItem item = new ActionMenuItem(context);
                    item.setTitle(keyword);
                    item.setIcon(Resources2.Drawable2.searchHistoryIcon);
                    menu.addItem(item);
                    historyCount++;
                    // With history a, empty, b, c, the loop adds a and b and stops before reaching
                    // c.
                    if (historyCount == 2) {
                        break;
                    }
                }
            }
        }

        if (matches != null) {
            int matchCount = 0;
            for (int i = 0; i < matches.size(); i++) {
                SearchEntry entry = matches.get(i);
                String keyword = entry.keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    boolean exists = false;
                    // A suggestion whose title is already in the menu, whether from history or
                    // from an earlier suggestion, is skipped and does not count toward the five.
                    for (int j = 0; j < menu.size(); j++) {
                        if (menu.getItem(j).getTitle().equals(keyword)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        ActionMenuItem item = new ActionMenuItem(context);
                        item.setTitle(keyword);
                        item.setIcon(Resources2.Drawable2.searchSuggestionIcon);
                        menu.addItem(item);
                        matchCount++;
                    }
                    if (matchCount == 5) {
                        break;
                    }
                }
            }
        }

        // An empty menu closes any open popup rather than showing an empty one.
        if (menu.size() == 0) {
            PopupMenu.dismiss();
        } else {
            PopupMenu.PopupMenuBuilder popup = new PopupMenu.PopupMenuBuilder();
            popup.menu = menu;
            popup.outsideTouchable = true;
            popup.anchor = anchor;
            popup.listener = listener;
            popup.animated = false;
            PagePopup.applyDefaults(popup);
            PopupMenu.show((Activity) context, popup);
        }
    }

    /**
     * Latest query passed to loadSearchSuggestions, trimmed when it was non-empty. Pending
     * responses compare against it to decide whether they are still current.
     */
    private static String searchKeyword;

    /**
     * Returns null when the loader returns null and an empty list when keyword is empty. Otherwise
     * it returns the first two stored entries, in loader order, whose keyword contains the text as
     * a substring.
     */
    private static ArrayList<SearchEntry> findRecentMatches(String keyword) {
        ArrayList<SearchEntry> entryList = SearchHistoryLoader.loadHistory(AppContext.getContext());
        ArrayList<SearchEntry> matches = null;
        if (entryList != null) {
            matches = new ArrayList<SearchEntry>();
            for (SearchEntry entry : entryList) {
                if (!TextUtils.isEmpty(keyword)
                        && entry.keyword.contains(keyword)) {
                    matches.add(entry);
                    if (matches.size() == 2) {
                        break;
                    }
                }
            }
        }
        return matches;
    }

    public static void loadSearchSuggestions(final View anchor, final PageController page, String query, final ActionMenuView.MenuItemListener listener) {
        // The field is written before the early return, so a response still pending sees the empty
        // query and closes the popup.
        searchKeyword = query;
        if (TextUtils.isEmpty(searchKeyword)) {
            PopupMenu.dismiss();
            return;
        }
        searchKeyword = searchKeyword.trim();

        Resources res = anchor.getResources();
        // When the orientation is not portrait, the call returns without dismissing, so any popup
        // already shown stays.
        if (res.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        // Catches input made only of whitespace, e.g. three spaces trim to an empty string.
        if (searchKeyword.length() < 1) {
            PopupMenu.dismiss();
            return;
        }
        final String keyword = searchKeyword;
        // History matches are read synchronously now and captured for the callback.
        final ArrayList<SearchEntry> history = findRecentMatches(searchKeyword);
        // The untrimmed query is sent along with the string "5", while the trimmed copy in keyword
        // is what the response is checked against. A failed request changes nothing.
        int tag = PublishApi.searchSuggestions(query, "5", new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object object, Object userObject) {
                if (success) {
                    SearchSuggestions suggestions = (SearchSuggestions) object;
                    ArrayList<SearchEntry> matches = null;
                    if (suggestions != null) {
                        matches = suggestions.entries;
                    }
                    // A later call may have changed or cleared the field before this response
                    // arrives. A cleared field closes the popup; a changed one waits for its own
                    // suggestions.
                    if (keyword.equals(searchKeyword)) {
                        showSearchPopup(anchor, history, matches, listener);
                    } else if (TextUtils.isEmpty(searchKeyword)) {
                        PopupMenu.dismiss();
                    }
                }
            }
        });
        page.addRequestTag(tag);
    }

    private static TaskQueue taskQueue;

    /**
     * The draft's status is set to 1 before it is wrapped in a PublishTask and added to the shared
     * queue.
     */
    public static void enqueueDraft(Draft draft) {
        PublishTask task = new PublishTask();
        draft.status = 1;
        task.publishData = draft;
        getTaskQueue().addTask(task);
    }

    /**
     * Text is chosen in this order: recommendText, then recommendReason, then a bracketed
     * placeholder when setHint is true or a bare prefix otherwise. Every result starts with the
     * same word under which the badge was registered through addImageTag.
     */
    public static void setRecommendedText(KTEmojiText textView, FeaturedModel model, boolean setHint) {
        if (recommendedBadge == null) {
            recommendedBadge = createRecommendedBadge();
        }
        textView.addImageTag("recommended", recommendedBadge);
        if (!TextUtils.isEmpty(model.recommendText)) {
            textView.setEmojiText("recommended " + model.recommendText.trim());
        } else if (!TextUtils.isEmpty(model.recommendReason)) {
            textView.setEmojiText("recommended " + model.recommendReason.trim());
        } else {
            if (setHint) {
                String tip = AppContext.getContext().getString(Resources2.Strings.recommendedPlaceholder);
                textView.setEmojiText("recommended [" + tip + "]");
            } else {
                textView.setEmojiText("recommended ");
            }
        }
    }

    /**
     * Works only when Config.enabled and feature switch 2048 are both on, and returns silently
     * otherwise. The page itself is built on the main thread by message 1.
     */
    public static void openShareDraft(final String title, final String content) {
        if (!Config.enabled
                || !FeatureSwitches.isOn(2048L)) {
            return;
        }
        actionHandler.obtainMessage(1, new String[]{title, content}).sendToTarget();
    }

    /**
     * Checks only Config.enabled and returns silently when it is off, then posts message 2.
     */
    public static void openTopicDraft(String imgUrl, String title, String content) {
        if (!Config.enabled) {
            return;
        }
        actionHandler.obtainMessage(2, new String[]{imgUrl, title, content}).sendToTarget();
    }

    /**
     * Only reports whether the action is pending and does not mark it consumed, so repeated calls
     * keep returning true until something else consumes it.
     */
    public static boolean isShareImageAction() {
        Intent intent = IntentHelper.getIntent();
        if ("ui-action-share-image".equals(intent.getStringExtra("action"))) {
            if (!IntentHelper.isActionConsumed("ui-action-share-image")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the shared queue on first use with setMaxConcurrent(5). The class lock prevents two
     * threads from each creating their own queue.
     */
    public static TaskQueue getTaskQueue() {
        synchronized (TopicActions.class) {
            if (taskQueue == null) {
                taskQueue = new TaskQueue();
                taskQueue.setMaxConcurrent(5);
            }
            return taskQueue;
        }
    }

    /**
     * Same posting pattern as showTopic, but it opens CollectionDialog with a CollectionModel whose
     * id is collectionId.
     */
    public static void showCollectionFromNotification(long collectionId) {
        actionHandler.obtainMessage(5, collectionId).sendToTarget();
    }

    /**
     * Shows the featureUnavailable toast when Config.enabled is off or video is unavailable, and
     * otherwise posts message 4.
     */
    public static void openVideoDraft(String videoPath, final String title, String content) {
        if (!Config.enabled
                || !Config.features.isVideoAvailable()) {
            ImageUrlBuilder.showToast(Resources2.Strings.featureUnavailable);
            return;
        }
        actionHandler.obtainMessage(4, new String[]{videoPath, title, content}).sendToTarget();
    }

    public static BitmapDrawable createRecommendedBadge() {
        // Renders an off-screen TextView into a bitmap: UNSPECIFIED measure specs give it its
        // natural size, layout fixes that size, and the drawing cache captures it.
        TextView textView = new TextView(AppContext.getContext());
        textView.setTextColor(0xFFFF0000);
        textView.setText(AppContext.getContext().getResources().getString(Resources2.Strings.recommendedBadge));
        int hPadding = AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgePaddingHorizontal);
        int vPadding = AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgePaddingVertical);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgeTextSize));
        textView.setBackgroundDrawable(AppContext.getContext().getResources().getDrawable(Resources2.Drawable2.recommendedBadgeBackground));
        textView.getPaint().setFakeBoldText(true);
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        textView.setDrawingCacheEnabled(true);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        BitmapDrawable drawable = new BitmapDrawable(textView.getDrawingCache());
        Locale locale = AppContext.getContext().getResources().getConfiguration().locale;
        // Chinese language with country CN uses badgeWidthChinese, and every other locale,
        // including Chinese with another country such as TW, uses badgeWidth. Height is
        // badgeHeight in all three branches, so these bounds replace the bitmap's measured size.
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equalsIgnoreCase(locale.getLanguage())) {
            if (AppContext.getContext().getResources().getConfiguration().locale.getCountry().equals("CN")) {
                drawable.setBounds(0, 0,
                        AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgeWidthChinese),
                        AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgeHeight));
            } else {
                drawable.setBounds(0, 0,
                        AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgeWidth),
                        AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgeHeight));
            }
        } else {
            drawable.setBounds(0, 0,
                    AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgeWidth),
                    AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.badgeHeight));
        }
        return drawable;
    }
}

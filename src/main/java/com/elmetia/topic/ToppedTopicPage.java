/*
 * fetchTopped requests the topped list for the static page at the current offset, then hands the
 * result to loadToppedTopics. That method joins the ids into one summaries request, merges each
 * summary into its topic and builds the rows, which updateAdapter puts in place: it replaces the
 * list for the first page and appends later pages. Building the rows also stores the shown ids as
 * read in preferences and posts kt.toppedtopics.read. Every resume and refresh clears this list's
 * cache entry, and reload goes back through fetchTopped.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTCacheUtil;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtil;
import com.elmetia.adapter.FeedItem;
import com.elmetia.adapter.FeedItemAdapter;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.ReadMode;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.JsonModel;
import com.elmetia.model.ItemListResponse;
import com.elmetia.network.RequestOptions;
import com.elmetia.open.KTError;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the topped topics in two steps: fetch the topped list, then fetch summaries for those ids
 * and merge them in. The static page is shared by every instance.
 */
public class ToppedTopicPage extends TopicListPage implements CellInfo {
    /**
     * Every fetch reads this field, and nothing in this class changes it.
     */
    public static int page = 0;

    public ToppedTopicPage(Context context, Intent intent, HashMap<String, Object> args) {
        super(context, intent, args);
    }

    /**
     * Picks the item type from the list style. It also saves every built topic id as read and
     * posts "kt.toppedtopics.read". Empty or null records save an empty string.
     */
    private ArrayList<ListItem> buildTopicItems(ArrayList<JsonModel> records) {
        int count = records == null ? 0 : records.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        String toppedTopicIds = "";
        ListItem item;
        for (int i = 0; i < count; i++) {
            FeaturedModel topic = (FeaturedModel) records.get(i);
            // The list mode is read for each item at build time.
            if (ReadMode.currentMode == ReadMode.LIST_MODE) {
                item = new FeedItem(this, topic);
            } else {
                item = new FeedItemAdapter(this, topic);
            }
            items.add(item);
            // For ids 3 and 7 this builds "3,7," and then trims to "3,7".
            toppedTopicIds += topic.id + ",";
        }
        // The guard keeps an empty string from being cut when there are no records.
        if (toppedTopicIds.length() > 0) {
            toppedTopicIds = toppedTopicIds.substring(0, toppedTopicIds.length() - 1);
        }
        // This overwrites the stored ids instead of adding to them, so only this batch counts as
        // read.
        saveReadedToppedIds(toppedTopicIds);

        // Posted on every build, including an empty one.
        NotificationCenter.postNotification(new Notification("kt.toppedtopics.read"));

        return items;
    }

    private void loadToppedTopics(final ItemListResponse toppedTopics, final int offset, final boolean fromCache) {
        // The count is 0 for a null response.
        int count = toppedTopics == null ? 0 : toppedTopics.items.size();
        if (count == 0) {// 置顶话题为空
            // With no topped topics, loading finishes at once with no failure, and the empty list
            // still goes through buildTopicItems, so the stored read ids become an empty string.
            finishLoading(toppedTopics, false, getPageSize());
            ArrayList<ListItem> items = buildTopicItems(toppedTopics.items);
            updateAdapter(items, offset);
            return;
        }
        // All ids go into one summaries request as a comma-separated list, for example "12,15".
        String topicIds = "";
        for (int i = 0; i < count; i++) {
            FeaturedModel topic = (FeaturedModel) toppedTopics.items.get(i);
            topicIds += topic.id + ",";
        }
        if (topicIds.length() > 0) {
            topicIds = topicIds.substring(0, topicIds.length() - 1);
        }

        RequestOptions opt = RequestOptions.obtain();
        // Retry is allowed only when the topped list came from the cache.
        opt.allowRetry = fromCache;
        // The summaries are matched to topics by topicId below, not by position.
        addRequest(PublishApi.getTopicSummaries(topicIds, opt, new KTNetRequestAdapter() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean succeed, Object result, Object error) {
                hideLoading();
                if (succeed) {
                    ItemListResponse summaries = (ItemListResponse) result;
                    if (summaries != null) {
                        ArrayList<JsonModel> summaryItems = summaries.getEntries();
                        // Merge each summary into the topped topic with the same id
                        for (int i = 0; i < count; i++) {
                            FeaturedModel topic = (FeaturedModel) toppedTopics.items.get(i);
                            // Each topic merges with the first summary whose topicId matches.
                            // Topics with no matching summary keep their own fields.
                            int summaryCount = summaryItems == null ? 0 : summaryItems.size();
                            for (int j = 0; j < summaryCount; j++) {
                                // Example: topped ids 12 and 15 with a summary for 15 only: topic
                                // 15 takes the summary's fields and topic 12 keeps its own.
                                if (topic.id == ((FeaturedModel.Entry) summaryItems.get(j)).topicId) {
                                    ((FeaturedModel.Entry) summaryItems.get(j)).mergeInto(topic);
                                    break;
                                }
                            }
                        }
                        // Items are rebuilt only when summaries are non-null, but onLoadSucceeded
                        // still runs either way.
                        ArrayList<ListItem> items = buildTopicItems(toppedTopics.items);
                        updateAdapter(items, offset);
                    }
                    onLoadSucceeded();
                } else {
                    // The error is cast to KTError to log its code and show its description.
                    KTError ktError = (KTError) error;
                    KTLog.d("KTTopicListController", "topicSummaries failed, errorCode = " + ktError.code);
                    ImageUrlBuilder.showMessage(ktError.description);
                }
                // Runs on success and on failure, and passes whether the request failed.
                finishLoading(toppedTopics, !succeed, getPageSize());
            }
        }));
    }

    /**
     * Saves the ids of the topped topics that have been read.
     *
     * @param topicIds comma-separated topic ids
     */
    private static void saveReadedToppedIds(String topicIds) {
        // The method is static, so locking on the class serializes writes from all instances.
        synchronized (ToppedTopicPage.class) {
            // Stored under one preference key, which each save replaces.
            PreferenceUtil.putString(AppContext.getContext(), "kt_readed_topic_topped_ids", topicIds);
        }
    }

    /**
     * Does nothing once listView is gone. The first page replaces the adapter. Later pages are
     * appended to the current adapter with one change notification.
     */
    private void updateAdapter(ArrayList<ListItem> items, int offset) {
        if (listView == null) {
            return;
        }
        // isFirstPage decides by the offset the request was made at, not by the current one.
        if (isFirstPage(offset)) {
            ListAdapter adapter = new ListAdapter(getContext(), listView, items);
            listView.setAdapter(adapter);
        } else {
            // Later pages append to the adapter already on the list, first set by setupAdapter.
            ListAdapter adapter = ListAdapter.from(listView);
            int size = items == null ? 0 : items.size();
            for (int i = 0; i < size; i++) {
                adapter.addItem(items.get(i));
            }
            adapter.notifyItemsChanged();
        }
    }

    private void setupAdapter(View contentView) {
        // Sets an empty adapter before any response arrives, because ListAdapter.from in
        // updateAdapter reads the adapter already on listView. The context must be an Activity.
        ListAdapter adapter = new ListAdapter((Activity) getContext(), listView, null);
        listView.setAdapter(adapter);

    }

    private void fetchTopped(int page) {
        // The offset is captured here so the callback places results at the offset this request
        // used.
        final int offset = getOffset();
        int limit = getPageSize();
        RequestOptions opt = RequestOptions.obtain();
        // The topped list's retry follows the base page's isRetryAllowed, while the summaries
        // request follows the cache origin.
        opt.allowRetry = isRetryAllowed();
        addRequest(PublishApi.getToppedTopics(page, offset, limit, opt, new KTNetRequestAdapter() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean succeed, Object result, Object error) {
                // The refresh indicator and loading view are cleared before the outcome is
                // checked.
                getPullToRefreshView().onRefreshComplete();
                hideLoading();
                if (succeed) {
                    ItemListResponse toppedTopics = (ItemListResponse) result;
                    if (toppedTopics != null) {
                        // Passes the cache origin on so the summaries request uses the same retry
                        // setting.
                        loadToppedTopics(toppedTopics, offset, ((KTHttpRequest) request).isFromCache());
                    }
                } else {
                    KTError ktError = (KTError) error;
                    KTLog.d("KTTopicListController", "getTopicTopped failed, errorCode = " + ktError.code);
                    ImageUrlBuilder.showMessage(ktError.description);
                    // When the topped list fails, onLoadFailed reports it and no summaries request
                    // is made.
                    onLoadFailed();
                }
            }
        }));

    }

    @Override
    protected View createContentView(Context context) {
        HeaderFactory.Options header = new HeaderFactory.Options();
        header.enabled = true;
        header.title = context.getString(Resources2.StringRes.topic_list_title);
        return HeaderFactory.createView(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        // Order: the base setup, then the empty adapter, the loading view and the first fetch.
        setupAdapter(contentView);
        showLoading();
        fetchTopped(page);
    }

    @Override
    public void onViewReady(View view) {
    }

    @Override
    public void onEvent(Notification n) {
        super.onEvent(n);
    }

    @Override
    public void onItemEvent(ListItem item, int eventId, Object arg) {
        super.onItemEvent(item, eventId, arg);
    }

    @Override
    public int[] getEventTypes() {
        return new int[] { Resources2.Id.topic_cell, Resources2.Id.topic_cell_content };
    }

    @Override
    public void onResume(Context context) {
        // Drops this list's cache entry on every resume, before the base class handles it.
        KTCacheUtil.clear(getCacheKey());
        super.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
    }

    @Override
    protected View onCreateView(Context context) {
        View contentView = super.onCreateView(context);
        UiHelper.attach((ListView) contentView.findViewById(Resources2.Id.topicList));
        return contentView;
    }

    @Override
    protected void reload() {
        // Reload fetches the static page again, at the offset current when fetchTopped runs.
        fetchTopped(page);
    }

    @Override
    public void refresh() {
        KTLog.v("KTTopicListController", "TopicList refresh...");
        super.refresh();
        // The base refresh runs first, then the list state is reset and the cache entry dropped.
        resetListState();
        KTCacheUtil.clear(getCacheKey());
    }

}

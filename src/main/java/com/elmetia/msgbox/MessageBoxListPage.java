/*
 * Shows the message box as a paged list. onViewCreated binds the list and calls reload; on the
 * first page reload calls fetchLatest with the saved last message id before loadMessages fetches a
 * page. Each page's messages become NoticeItem rows through buildItemList, and showItems replaces
 * the adapter for the first page or appends to it for later ones; markMessagesRead then reports
 * unread entries. Row actions reach onItemAction as numeric types and lead to delete, reward
 * claim, dismiss, image preview, a popup menu, or a topic or collection dialog. nextPageId is the
 * shared cursor: zero means the first page, and each response sets the next value.
 */
package com.elmetia.msgbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.util.KTLog;
import com.elmetia.actions.MessageReward;
import com.elmetia.adapter.NoticeItem;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ResponseRecorder;
import com.elmetia.core.Tracker;
import com.elmetia.core.api.PromotionSender;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.ListPage;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.core.ui.PopupMenu;
import com.elmetia.dialog.ConfirmDialog;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.DraftImage;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.InterstitialNotice;
import com.elmetia.model.JsonModel;
import com.elmetia.notice.NoticeArrayStack;
import com.elmetia.open.KTError;
import com.elmetia.open.ElmeTia;
import com.elmetia.protocol.response.MessageListResponse;
import com.elmetia.res.Resources2;
import com.elmetia.social.profile.ProfilePage;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.topic.CollectionDialog;
import com.elmetia.topic.DetailDialog;
import com.elmetia.account.UserManager;
import com.elmetia.widget.menu.MenuEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageBoxListPage extends ListPage implements CellInfo {

    /**
     * Rows behind the adapter: replaced on the first page, appended to on later pages, and set to
     * null in onRelease.
     */
    private ArrayList<ListItem> items;
    /**
     * Page cursor sent to fetchMessages. Zero routes reload through fetchLatest; refresh resets it
     * to zero.
     */
    private int nextPageId = 0;
    /**
     * Set in onViewCreated and null before it; openTopic, openCollection, the popup menu and
     * getListView use it.
     */
    private ListView listView;
    // 为 true 时下拉刷新不重新加载
    private boolean needReload;
    // 独立模式
    private boolean standaloneMode;

    /**
     * The intent may be null, as the launcher page passes it; that leaves standaloneMode false,
     * and the flag is later given to the header builder.
     */
    public MessageBoxListPage(Context context, Intent intent) {
        super(context, intent, null);

        // msgbox = 1
        NoticeArrayStack.getInstance().handleStateAction(1);
        // 消除印章
        BadgeManager.update(1, false);

        standaloneMode = (intent != null && intent.getBooleanExtra("standalone-mode", false));
    }

    /**
     * A null list yields an empty result. Every element must be an InterstitialNotice, or the cast
     * throws.
     */
    private ArrayList<ListItem> buildItemList(ArrayList<JsonModel> messages) {
        int count = messages == null ? 0 : messages.size();

        ArrayList<ListItem> result = new ArrayList<ListItem>();
        InterstitialNotice message;
        for (int i = 0; i < count; i++) {
            message = (InterstitialNotice) messages.get(i);
            ListItem item = new NoticeItem(this, message);
            result.add(item);
        }
        return result;
    }

    /**
     * 显示数据
     *
     * @param list
     * @param offset
     */
    private void showItems(ArrayList<ListItem> list, int offset) {
        // Cleared after every display, so the next refresh performs a full reload.
        needReload = false;

        ListView bindedListView = (ListView) getRootView().findViewById(Resources2.Id.messageList);
        // The first page gets a new adapter over the new list. Later pages bind each new row to
        // the existing adapter before adding it, then refresh once; a null list adds nothing.
        if (isFirstPage(offset)) {
            items = list;
            bindedListView.setAdapter(new ListAdapter(getHostContext(), bindedListView, items));
        } else {
            ListAdapter adapter = ListAdapter.from(bindedListView);
            int count = list == null ? 0 : list.size();
            for (int i = 0; i < count; i++) {
                ListItem item = list.get(i);
                item.bindAdapter(adapter);
                this.items.add(item);
            }
            adapter.refresh();
        }
    }

    /**
     * Runs only when checkLogin passes. The loading indicator is hidden on both outcomes; on
     * success the row is removed through removeItem, which relies on the row being a NoticeItem as
     * buildItemList makes them.
     */
    private void deleteMessage(final ListItem listItem, final InterstitialNotice message) {
        if (UiHelper.checkLogin(this)) {
            showLoading();
            addRequestTag(PromotionSender.deleteMessage(message.id, new KTNetRequestAdapter() {

                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                    hideLoading();

                    if (result) {
                        removeItem((NoticeItem) listItem);
                    } else {
                        UiHelper.showError(error);
                    }
                }
            }));
        }
    }

    /**
     * The row performs action 1 only on success and only while the page is still alive.
     */
    private void claimReward(final ListItem listItem, final InterstitialNotice message) {
        MessageReward.claim(this, message.id, true, new KTNetRequestAdapter() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                if (!isReleased() && result) {
                    listItem.performAction(1, 0, null);
                }
            }
        });
    }

    /**
     * Does nothing when modelId is empty; a modelId that is not a number makes parseLong throw.
     * Otherwise it pushes a DetailDialog with the model under "model" and sends the read calls for
     * the message id.
     */
    private void openTopic(final InterstitialNotice message) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        FeaturedModel modelInfo = new FeaturedModel();

        if (!TextUtils.isEmpty(message.modelId)) {
            modelInfo.id = Long.parseLong(message.modelId);

            data.put("model", modelInfo);
            DetailDialog dialog = new DetailDialog(AppContext.getContext(), null, data);
            pushPageInContext(getHostContext(), dialog);

            PromotionSender.setReadWithCallback(message.id, new KTNetRequestAdapter() {
                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                    // nothing
                }
            });
            PromotionSender.setRead(message.id, null);

            // Updates the displayed row in place by setting readStatus to "1" and rebinding it, so
            // it shows as read without a reload.
            ListItem bindedItem = UiHelper.findItem(listView, message.getItemKey());
            if (bindedItem != null) {
                InterstitialNotice bindedMessage = (InterstitialNotice) bindedItem.getData();
                bindedMessage.readStatus = "1";
                bindedItem.bindView(listView);
            }
        }
    }

    /**
     * Unlike buildItemList, this needs a non-null list. Entries whose status or id is null are
     * skipped. Each unread id is preceded by a comma: ids "7" and "9" unread and "8" at "1" give
     * ",7,9".
     */
    private void markMessagesRead(ArrayList<JsonModel> messages) {
        int count = messages.size();
        InterstitialNotice msg;
        String readStatus;
        String itemId;
        String ids = "";
        for (int i = 0; i < count; i++) {
            msg = (InterstitialNotice) messages.get(i);
            readStatus = msg.readStatus;
            itemId = msg.id;
            if (readStatus != null && itemId != null) {
                if (readStatus.equals("0")) {
                    ids = ids + "," + itemId;
                }
            }
        }
        // When nothing is unread the string stays empty and no request is sent.
        if (!TextUtils.isEmpty(ids)) {
            PromotionSender.setRead(ids, null);
        }
    }

    /**
     * Same rules as openTopic, with "msgbox" passed as the source to the dialog.
     */
    private void openCollection(final InterstitialNotice message) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        CollectionModel modelInfo = new CollectionModel();

        // Without a modelId no dialog opens and the message stays unread.
        if (!TextUtils.isEmpty(message.modelId)) {
            modelInfo.id = Long.parseLong(message.modelId);
            data.put("model", modelInfo);
            // 构造参数
            data.put("source", "msgbox");

            CollectionDialog dialog = new CollectionDialog(AppContext.getContext(), null, data);
            pushPageInContext(getHostContext(), dialog);

            // 标记已读
            PromotionSender.setReadWithCallback(message.id, new KTNetRequestAdapter() {
                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                    // nothing
                }
            });
            PromotionSender.setRead(message.id, null);

            ListItem bindedItem = UiHelper.findItem(listView, message.getItemKey());
            if (bindedItem != null) {
                InterstitialNotice bindedMessage = (InterstitialNotice) bindedItem.getData();
                bindedMessage.readStatus = "1";
                bindedItem.bindView(listView);
            }
        }
    }

    /**
     * Fetches page nextPageId with getPageSize() rows. A callback that arrives after release does
     * nothing. Success shows content even when the response is null, and failure forces content to
     * show. Both paths end in finishLoading.
     */
    private void loadMessages() {
        // The page size here must match the value passed to finishLoading.
        addRequestTag(PromotionSender.fetchMessages(nextPageId, getPageSize(), new KTNetRequestAdapter() {
            @SuppressWarnings("unchecked")
            public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                if (isReleased()) {
                    return;
                }

                // Read once and passed to showItems, where isFirstPage decides between replacing
                // and appending.
                int offset = getOffset();
                hideLoading();
                getRefreshView().stop();
                MessageListResponse response = null;
                if (result) {
                    response = (MessageListResponse) data;
                    if (response != null) {
                        ArrayList<JsonModel> messages = response.getMessages();
                        // parseInt throws on a null or non-numeric nextPage, which stops the rest
                        // of this callback.
                        nextPageId = Integer.parseInt(response.nextPage);
                        // 构造列表数据
                        ArrayList<ListItem> dataSource = buildItemList(messages);
                        // 显示列表数据
                        showItems(dataSource, offset);

                        // 标记已读
                        markMessagesRead(messages);
                    }
                    showContent();
                } else {
                    // Assumes the error object is a KTError; its code and description are read
                    // without a null check.
                    KTError ktError = (KTError) error;
                    KTLog.d("YpMsgBoxListPage", "postRequestStoreData failed, errorCode = " + ktError.code);

                    ImageUrlBuilder.showError(ktError.description);

                    forceShowContent();
                }

                // On failure response is still null and the second argument is true.
                finishLoading(response, !result, getPageSize());
            }
        }));
    }

    /**
     * Editable mode gets an optional edit entry and a clear-all button. Otherwise a profile button
     * is added only if the user is logged in when the header is built.
     */
    @Override
    protected View createContentView(final Context context) {
        HeaderFactory.Builder builder = new HeaderFactory.Builder();
        builder.title = context.getString(Resources2.Strings.msgboxTitle);
        builder.standalone = standaloneMode;

        if (Config.editableMode) {
            if (Config.showEditEntry) {
                builder.showEditEntry = true;
            }

            builder.addButton(Resources2.Drawable2.clearIcon, new ClickListener() {

                @Override
                public void onClick(View v) {
                    final ListView messageList = (ListView) getRootView().findViewById(Resources2.Id.messageList);

                    String title;
                    String content;

                    title = null;
                    content = context.getString(Resources2.Strings.clearAllConfirm);

                    // With no adapter or no rows, tapping the button does nothing and no dialog
                    // appears.
                    if (messageList != null && ListAdapter.from(messageList) != null && ListAdapter.from(messageList).getCount() > 0) {
                        ConfirmDialog.show(context, title, content, Resources2.Strings.buttonOk, Resources2.Strings.buttonCancel, new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The page may be released or the login may lapse while the dialog
                                // is open, so both are checked again here.
                                if (!isReleased() && UiHelper.checkLogin(MessageBoxListPage.this)) {
                                    showLoading();
                                    // Success empties the adapter and redraws it; failure shows
                                    // the error. The loading indicator is hidden on both outcomes.
                                    int requestTag = PromotionSender.deleteAll(new KTNetRequestAdapter() {

                                        @Override
                                        public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                                            hideLoading();

                                            if (result) {
                                                ListAdapter adapter = ListAdapter.from(messageList);
                                                adapter.clear();
                                                adapter.refresh();
                                            } else {
                                                UiHelper.showError(error);
                                            }
                                        }
                                    });
                                    addRequestTag(requestTag);
                                }
                            }
                        }, true);
                    }
                }
            });
        } else {
            if (UserManager.isLoggedIn())
                builder.addButton(Resources2.Drawable2.profileIcon, new ClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProfilePage profilePage = new ProfilePage(context, null);
                        pushPageInContext(context, profilePage);
                    }
                });
        }

        return HeaderFactory.create(context, this, builder);
    }

    /**
     * Starts loading at once. nextPageId is still zero here, so the first reload goes through
     * fetchLatest.
     */
    @Override
    protected void onViewCreated(Context context, View pageView) {
        super.onViewCreated(context, pageView);
        IntentHelper.markActionHandled("action-open-msgbox");

        listView = (ListView) pageView.findViewById(Resources2.Id.messageList);

        bindListView(listView);

        showLoading();
        reload();
    }

    @Override
    public void onContentClick(View v) {

    }

    @Override
    protected void onEvent(Notification event) {
        // Only delivered in non-editable mode, where getNotificationNames subscribes to this name.
        if ("kt.loginstatus.changed".equals(event.name)) {
            refresh();
        }
    }

    /**
     * data is cast to InterstitialNotice for every action type. 2 deletes, 4 claims a reward, 5
     * dismisses and reports, 3 sends a dismiss and shows the message text, 0 previews the image, 6
     * opens a menu, and 7 and 8 open a topic or collection. Other types are ignored.
     */
    @Override
    public void onItemAction(final ListItem listItem, int actionType, Object data) {
        final InterstitialNotice message = (InterstitialNotice) data;
        switch (actionType) {
            case 2:
                deleteMessage(listItem, message);
                break;
            case 4:
                claimReward(listItem, message);
                break;
            case 5:
                dismissAndReport(message);
                break;
            case 3:
                // The dismiss has no callback, and the text is shown without waiting for the
                // request.
                addRequestTag(PromotionSender.dismiss(message.id, null));
                ImageUrlBuilder.showMessage(message.message);
                break;
            case 0:
                // The preview page receives the image as a DraftImage under "image_single_url",
                // with the intent flagged as a preview.
                DraftImage imageInfo = new DraftImage();
                imageInfo.url = message.imageUrl;

                Intent intent = new Intent();
                HashMap<String, Object> params = new HashMap<String, Object>();
                intent.putExtra("image_isPreview", true);
                params.put("image_single_url", imageInfo);
                UiHelper.openPage(intent, params, this);
                break;
            case 6:
                PopupMenu.PopupMenuBuilder builder = new PopupMenu.PopupMenuBuilder();
                builder.menuResId = Resources2.Menus.messageItemMenu;
                builder.itemListener = new MenuEntry.MenuItemListener() {

                    @Override
                    public void onMenuShow(MenuEntry menuEntry) {

                    }

                    @Override
                    public void onMenuItemClick(MenuEntry menuEntry, MenuItem menuItem) {
                        // The menu's only handled entry is delete, which goes through the same
                        // login-checked path as action 2.
                        if (menuItem.getItemId() == Resources2.Id.menuDelete) {
                            deleteMessage(listItem, message);
                        }
                    }
                };

                // The options rectangle is prepared before the menu is shown, anchored to the list
                // and this row.
                prepareOptionsRect(builder);
                PopupMenu.show(getHostContext(), listView, listItem, builder);
                break;
            case 7:
                openTopic(message);
                break;
            case 8:
                openCollection(message);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onOptionsChanged(Options options) {
        super.onOptionsChanged(options);
        // Set after super so this title bar layout replaces whatever the superclass chose.
        options.layoutId = Resources2.Layout.msgboxTitleBar;
    }

    /**
     * Does nothing when the list view is not found; otherwise it removes the row from the adapter
     * and redraws.
     */
    public void removeItem(NoticeItem item) {
        ListView bindedListView = (ListView) getRootView().findViewById(Resources2.Id.messageList);
        if (bindedListView != null) {
            ListAdapter adapter = ListAdapter.from(bindedListView);
            adapter.remove(item);
            adapter.refresh();
        }
    }

    /**
     * Reports the dismiss with the modelId, calls ElmeTia.dismiss and sends a read call, but does
     * not change the row's readStatus in the list.
     */
    public void dismissAndReport(InterstitialNotice message) {
        Tracker.getInstance().reportDismiss(message.modelId);
        ElmeTia.dismiss();
        PromotionSender.setReadWithCallback(message.id, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                // nothing
            }
        });
    }

    @Override
    protected int[] getClickableIds() {
        return null;
    }

    /**
     * Drops the rows and clears the static Tracker report collections before the superclass
     * release runs.
     */
    @Override
    public void onRelease(Context context) {
        BadgeManager.update(1, false);

        this.items = null;
        Tracker.pendingReports.clear();
        Tracker.sentReports.clear();

        super.onRelease(context);
    }

    @Override
    protected String[] getNotificationNames() {
        // Non-editable mode listens only for login changes; editable mode keeps the superclass
        // list.
        if (!Config.editableMode)
            return new String[]{"kt.loginstatus.changed"};
        else
            return super.getNotificationNames();
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }

    public boolean isFeatureEnabled() {
        return !Config.featureDisabled;
    }

    @Override
    public int[] getAdapterIds() {
        return new int[]{Resources2.Id.messageList};
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
    }

    @Override
    protected int[] getExtraIds() {
        return new int[]{0, Resources2.Strings.messages};
    }

    @Override
    protected void reload() {
        // A zero cursor means two requests: fetchLatest with the saved "kt_query_last_msgid"
        // (default "0"), then loadMessages. The response is recorded and the page loaded whatever
        // the first result was.
        if (nextPageId == 0) {
            addRequestTag(PromotionSender.fetchLatest(
                    com.lanvotec.util.PreferenceUtil.getPreferences(AppContext.getContext()).getString("kt_query_last_msgid", "0"),
                    new KTNetRequestAdapter() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean result, Object data,
                                                         Object error) {
                            ResponseRecorder.getInstance().record(result, data, error);
                            loadMessages();
                        }
                    }));
        } else {
            // A non-zero cursor loads the next page directly.
            loadMessages();
        }
    }

    @Override
    public void refresh() {
        // List state is reset first. When needReload is false the cursor goes back to zero before
        // reloadData; otherwise the refresh indicator is simply stopped.
        resetListState();

        if (!needReload) {
            nextPageId = 0;
            this.reloadData();
        } else {
            getRefreshView().stop();
        }
    }

    @Override
    protected ListView getListView() {
        return listView;
    }
}

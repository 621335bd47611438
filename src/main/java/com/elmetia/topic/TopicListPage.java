/*
 * Base class for pages that list topics. It finds the list view in the page layout, keeps rows up
 * to date when topic and reply events arrive, and turns row actions into navigation or topic
 * operations. Events are matched by name in onNotification. Each affected row is found by the
 * topic id as a string, updated by a code and redrawn, and rows not on this page are skipped. Row
 * actions arrive in onCellAction as an integer code with a payload whose type depends on the code,
 * such as a topic model or a Message carrying image URLs.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.net.RequestRunner;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.account.UserManager;
import com.elmetia.draft.Draft;
import com.elmetia.draft.DraftManager;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ListPage;
import com.elmetia.core.ui.PopupMenu;
import com.elmetia.model.DraftImage;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.model.UserPermissions;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.menu.ActionMenu;
import com.elmetia.widget.menu.MenuBase;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TopicListPage extends ListPage implements CellInfo {

    public TopicListPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
    }

    /**
     * Set in createView and read by every notification and action handler here.
     */
    protected ListView listView;

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        // Relies on createView having already stored the list view from the inflated layout.
        this.bindListView(this.listView);
    }

    @Override
    public void onNotification(final Notification n) {
        super.onNotification(n);

        // A deletion or a switch between list and grid display rebuilds the whole list rather than
        // one row. The display-mode event is posted by the display menu in TopicTabPage.
        if (n.matchesName("kt.deletedtopic") || n.matchesName("kt.topiclistdisplaymodechange")) {
            this.refreshList(true);
            this.reloadData();
        } else if (n.matchesName("kt.deletedreply")) {
            Reply r = (Reply) n.obj;
            // The row is the reply's topic, found by its id as a string; the row drops the reply
            // by the reply's id. A reply whose topic is not in this list is ignored.
            ListItem item = UiHelper.findItem(this.listView, String.valueOf(r.topicId));

            if (item != null) {
                // Update code 3 carries the reply id. The reported-reply branch below uses the
                // same code.
                item.update(3, 0, r.id);
                item.refresh(this.listView);
            }
        } else if (n.matchesName("kt.login.cancel")) {

        } else if (n.matchesName("kt.unfavoritedtopic")
                || n.matchesName("kt.favoritedtopic")) {
            // Favoriting and unfavoriting share update code 2 with no payload, followed by a
            // redraw of the row.
            FeaturedModel m = (FeaturedModel) n.obj;
            ListItem item = UiHelper.findItem(this.listView, String.valueOf(m.id));

            if (item != null) {
                item.update(2, 0, null);
                item.refresh(this.listView);
            }
        } else if (n.matchesName("kt.likedtopic")
                || n.matchesName("kt.unlikedtopic")) {
            FeaturedModel featured = (FeaturedModel) n.obj;
            ListItem item = UiHelper.findItem(this.listView, String.valueOf(featured.id));

            if (item != null) {
                // Likes use update code 1, also with no payload.
                item.update(1, 0, null);
                item.refresh(this.listView);
            }
        } else if (n.matchesName("kt.reportedtopic")) {
            FeaturedModel m = (FeaturedModel) n.obj;
            // Here the row key comes from getIdString rather than String.valueOf(m.id).
            ListItem item = UiHelper.findItem(listView, m.getIdString());
            if (item != null) {
                // A reported topic is removed from the adapter rather than redrawn, and the
                // adapter is told that its data changed.
                ListAdapter adapter = ListAdapter.from(listView);
                adapter.remove(item);
                adapter.notifyDataChanged();
            }

            // Runs whether or not the row was on this page, and requests the first page of topped
            // topics again.
            RequestRunner.run(PublishApi.getToppedTopicsFirstPage());
        } else if (n.matchesName("kt.reportedreply")) {
            Reply reply = (Reply) n.obj;
            ListItem item = UiHelper.findItem(listView, String.valueOf(reply.topicId));
            if (item != null) {
                item.update(3, 0, reply.id);
                item.refresh(listView);
            }
        } else if (n.matchesName("kt.locktopicchange")) {
            FeaturedModel m = (FeaturedModel) n.obj;
            ListItem item = UiHelper.findItem(listView, String.valueOf(m.id));
            if (item != null) {
                // The notification carries its own model object, so only the lock flag is copied
                // onto the row's model before redrawing.
                FeaturedModel topic = (FeaturedModel) item.getData();
                topic.locked = m.locked;
                item.refresh(listView);
            }
        } else if (n.matchesName("kt.toptopicchange")) {
        } else if (n.matchesName("kt.highlighttopicchange")
                || n.matchesName("kt.unhighlighttopicchange")) {
            FeaturedModel m = (FeaturedModel) n.obj;
            ListItem item = UiHelper.findItem(listView, String.valueOf(m.id));
            if (item != null) {
                // Same pattern as locking: only the highlighted flag is copied onto the row's
                // model.
                FeaturedModel topic = (FeaturedModel) item.getData();
                topic.highlighted = m.highlighted;
                item.refresh(listView);
            }
        }

    }

    @Override
    protected String[] getNotificationNames() {
        // Names listed here but not matched in onNotification, such as created topics and replies
        // or the scroll events, only reach super.onNotification.
        return new String[] { "kt.deletedtopic", "kt.createdtopic",
                "kt.login.cancel", "kt.createdreply",
                "kt.deletedreply", "kt.toppedtopics.read",
                "kt.scrollup", "kt.scrolldown",
                "kt.favoritedtopic", "kt.unfavoritedtopic",
                "kt.likedtopic", "kt.unlikedtopic",
                "kt.reportedtopic", "kt.reportedreply",
                "kt.toptopicchange", "kt.locktopicchange",
                "kt.highlighttopicchange", "kt.unhighlighttopicchange",
                "kt.topiclistdisplaymodechange"

        };
    }

    @Override
    public void onCellAction(ListItem item, int action, Object data) {
        final View itemView;
        // The action code decides what data holds. It is a FeaturedModel for codes 3 to 7 and 10,
        // and an android Message for the image taps 2 and 1001.
        switch (action) {
            case 0:
                UiHelper.onItemClicked(this, data);
                break;
            case 1:
                Intent intent = new Intent();
                // The detail dialog receives the topic under "model", along with this extra that
                // marks it as opened from a topic list.
                intent.putExtra("from_topic_list", true);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("model", data);
                DetailDialog dialog = new DetailDialog(getHostContext(), intent, params);

                this.pushPageInContext(this.getHostContext(), dialog);
                break;
            case 2:
            case 1001:
                // msg.obj holds the list of image URL strings and msg.arg1 the index of the tapped
                // image. Example: three URLs with arg1 1 pass all three images with position 1.
                Message msg = (Message) data;
                ArrayList<String> urls = (ArrayList<String>) msg.obj;

                // Each URL becomes a DraftImage holding only that url, in the original order.
                ArrayList<DraftImage> draftAttachments = new ArrayList<DraftImage>();
                for (int i = 0; i < urls.size(); i++) {
                    DraftImage attachment = new DraftImage();
                    attachment.url = urls.get(i);
                    draftAttachments.add(attachment);
                }

                Intent imageintent = new Intent();
                params = new HashMap<String, Object>();
                imageintent.putExtra("image_isPreview", true);
                imageintent.putExtra("image_postion", msg.arg1);
                params.put("image_urls", draftAttachments);
                UiHelper.startActivityWithParams(imageintent, params, this);
                break;
            case 3:
                // Replying needs a signed-in user. Otherwise the method returns without pushing
                // anything.
                if (!UiHelper.isLoggedIn(this)) {
                    return;
                }

                FeaturedModel topic = (FeaturedModel) data;
                // A locked topic shows a message and opens no draft.
                if (topic.locked) {
                    ImageUrlBuilder.showMessage(Resources2.Strings.topicLocked);
                    return;
                }
                // The page starts observing kt.createdreply before the reply draft page is pushed.
                NotificationCenter.addObserver(this, "kt.createdreply");
                Context context = getHostContext();
                HashMap<String, Object> draftParams = new HashMap<String, Object>();
                // The draft is built from the topic and handed to DraftPage under the "draft" key.
                Draft draft = DraftManager.newRepostDraft(getHostContext(), (FeaturedModel) data);
                draftParams.put("draft", draft);
                DraftPage draftPage = new DraftPage(context, new Intent(), draftParams);
                this.pushPageInContext(context, draftPage);
                break;
            case 4:
                TopicActions.likeTopic(getHostContext(), (FeaturedModel) data, this);
                break;
            case 5:
                TopicActions.unlikeTopic(this.getHostContext(), (FeaturedModel) data, this);
                break;
            case 6:
                TopicActions.favoriteTopic(this.getHostContext(), (FeaturedModel) data, this);
                break;
            case 7:
                TopicActions.unfavoriteTopic(this.getHostContext(), (FeaturedModel) data, this);
                break;
            case 10:
                itemView = UiHelper.findItemView(this.listView, item);
                // The popup is anchored to the menu button inside this row's view.
                View moreView = itemView.findViewById(Resources2.Id.menuButton);
                PopupMenu.PopupMenuBuilder popupBuilder = new PopupMenu.PopupMenuBuilder();
                popupBuilder.anchor = moreView;
                popupBuilder.gravity = Gravity.TOP | Gravity.RIGHT;
                popupBuilder.menu = new ActionMenu(this.getHostContext());
                ((Activity) getHostContext()).getMenuInflater().inflate(Resources2.Menu.topicItemMenu, popupBuilder.menu);
                final FeaturedModel topic1 = (FeaturedModel) data;
                // Delete is offered only on the user's own topics. Settings is offered only when a
                // user is signed in with a non-zero role.
                if (!topic1.author.isSelf()) {
                    popupBuilder.menu.removeItem(Resources2.Id.menuDelete);
                }
                if (UserManager.getCurrentUser() == null || UserPermissions.role == 0) {
                    popupBuilder.menu.removeItem(Resources2.Id.menuSettings);
                }
                popupBuilder.listener = new MenuBase.MenuItemListener() {

                    @Override
                    public void onMenuShown(MenuBase menu) {

                    }

                    @Override
                    public void onMenuItemSelected(MenuBase menu, MenuItem item) {
                        // data and topic1 are the same topic, captured when the menu was built, so
                        // the chosen action applies to the row that opened the menu.
                        int itemId = item.getItemId();

                        if (itemId == Resources2.Id.menuReport) {
                            TopicActions.reportTopic(TopicListPage.this.getHostContext(), (FeaturedModel) data,
                                    TopicListPage.this);
                        } else if (itemId == Resources2.Id.menuDelete) {
                            TopicActions.deleteTopic(TopicListPage.this.getHostContext(), (FeaturedModel) data,
                                    TopicListPage.this);
                        } else if (itemId == Resources2.Id.menuSettings) {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("model", topic1);
                            // The settings page gets the topic under "model" and type 1.
                            params.put("type", 1);
                            TopicSettingsPage page = new TopicSettingsPage(getHostContext(), null, params);
                            TopicListPage.this.pushPageInContext(TopicListPage.this.getHostContext(), page);
                        }
                    }
                };
                this.showPopupMenu(popupBuilder);
                break;
            case 11:
                itemView = UiHelper.findItemView(this.listView, item);
                // Codes 11 and 110 do the same thing: they pass the row's current view to the row
                // as update code 4.
                item.update(4, 0, itemView);
                break;
            case 110:
                itemView = UiHelper.findItemView(this.listView, item);
                item.update(4, 0, itemView);
                break;
        }
    }

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);

        outOptions.layoutId = Resources2.Layout.topicListPage;
        // Sets the layout that holds the topic list and uses transition style 1 for this page.
        outOptions.transitionStyle = 1;
    }

    @Override
    public int[] getAdapterIds() {
        // Ties the adapter to the topicList view, the same id that createView looks up.
        return new int[] { Resources2.Id.topicList };
    }

    @Override
    protected int[] getExtraIds() {
        return new int[] { Resources2.Strings.topicListTextPrimary, Resources2.Strings.topicListTextSecondary };
    }

    @Override
    protected View createView(Context context) {
        View page = super.createView(context);
        // The cast means the topicList view in the layout must be a ListView.
        this.listView = (ListView) page.findViewById(Resources2.Id.topicList);
        return page;
    }

    @Override
    protected ListView getListView() {
        return this.listView;
    }

}

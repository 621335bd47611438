/*
 * Lets the user choose one report reason from a string-array resource and send it for the topic id
 * in the params. Each reason becomes an Option row, and onItemAction keeps a single Option checked
 * by clearing the previous choice. Sending requires a choice and shows the refresh indicator while
 * the request runs. On success it posts kt.reportedtopic with a new topic model that carries only
 * the id, then closes; the static selectedBox is reset on creation and on release.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elmetia.adapter.CheckableAdapter;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.featuregate.Option;
import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reports a topic (params "reportId", the topic's id, and "type", "reportTopic") for one of the
 * reasons listed. Sending it tells the lists (kt.reportedtopic, with a topic of that id) and
 * closes the page.
 */
public class ReportPage extends PageController implements CellInfo {
    /** The box of the reason chosen, which the reasons' rows uncheck when another is chosen. */
    public static CheckBox selectedBox;
    private final long reportId;
    private Option reason;

    public ReportPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // "reportId" must be present as a Long, since it is unboxed here.
        reportId = (Long) params.get("reportId");
        // Reset because the field is static and may still hold a box from an earlier ReportPage.
        selectedBox = null;
    }

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);
        outOptions.layoutId = R.layout.kt_report;
    }

    @Override
    protected View createHeaderView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.title = context.getString(R.string.kt_report_title);
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        ListView list = (ListView) contentView.findViewById(R.id.kt_report_reasons);
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        // Only the label is set, and that label text is what gets sent as the reason.
        for (String label : context.getResources().getStringArray(R.array.kt_report_reasons)) {
            Option option = new Option();
            option.label = label;
            rows.add(new CheckableAdapter(option, this));
        }
        list.setAdapter(new ListAdapter(context, list, rows));
        contentView.findViewById(R.id.kt_report_send).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                send();
            }
        });
        showContent();
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        // Only one Option has checked set at a time; choosing the same row again leaves it
        // checked.
        if (reason != null) {
            reason.checked = false;
        }
        // Any action on a row selects that row's Option.
        reason = (Option) data;
        reason.checked = true;
    }

    private void send() {
        // Without a chosen reason nothing is sent.
        if (reason == null) {
            ImageUrlBuilder.showMessage(R.string.kt_report_choose);
            return;
        }
        requestRefresh();
        addRequestTag(PublishApi.reportTopic(reportId, reason.label, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                // The indicator is cleared on both outcomes before the result is checked.
                cancelRefresh();
                if (!success) {
                    UiHelper.showError(error);
                    return;
                }
                ImageUrlBuilder.showToast(R.string.kt_report_sent);
                FeaturedModel topic = new FeaturedModel();
                // Both id and topicId get the reported id, so listeners matching on either field
                // find the topic.
                topic.id = topic.topicId = reportId;
                Notification notification = new Notification("kt.reportedtopic");
                notification.obj = topic;
                NotificationCenter.postNotification(notification);
                // Only reached on success; on failure the page stays open and the choice is kept
                // for another send.
                removePage(ReportPage.this);
            }
        }));
    }

    @Override
    public void onRelease(Context context) {
        selectedBox = null;
        super.onRelease(context);
    }
}
